/*
 * Batik SVG canvas whose custom user agent is given a reference back to the canvas, so the agent's
 * popups can be managed from here. Every mouse event is relayed to the parent component. Mouse
 * moves also record the pointer's global coordinates, and clicks and document changes close any
 * open popups.
 */
package gui;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import org.apache.batik.swing.JSVGCanvas;
import org.w3c.dom.Document;

import util.Util;

public class TSCSVGCanvas extends JSVGCanvas
implements MouseMotionListener, MouseListener
{
  private static final long serialVersionUID = 1L;

  int mouseX = 0;
  int mouseY = 0;
  
  public TSCSVGCanvas()
  {
    this (new TSCSVGUserAgent());
  }
  
  public TSCSVGCanvas(TSCSVGUserAgent agent) {
    // The flags turn event handling on and selectable text off.
    super(agent, true, false);
    addMouseListener(this);
    addMouseMotionListener(this);
    setBackground(Color.LIGHT_GRAY);
    ((TSCSVGUserAgent)svgUserAgent).setCanvas(this);
  }
  
  public void clearLinkListeners() {
    linkActivationListeners.clear();
  }
  
  public double getCurrentZoomRatio()
  {
    AffineTransform trans = getRenderingTransform();
    // With no rotation in the transform, the x scale is the zoom, for example 2.0 at 200 percent.
    return trans.getScaleX();
  }
  
  public void killpopups() {
    ((TSCSVGUserAgent)svgUserAgent).killpopups();
  }
  
  public void mouseClicked(MouseEvent e) {
    // kill the popups.. we're flinging about again.
    ((TSCSVGUserAgent)svgUserAgent).killpopups();

    getParent().dispatchEvent(e); // relay for user action
  }
  
  public void mouseEntered(MouseEvent e) {
    // relay for user action
    getParent().dispatchEvent(e);
  }
  public void mouseExited (MouseEvent e) {
    // relay for user action
    getParent().dispatchEvent(e);
  }
  public void mousePressed(MouseEvent e)
  {
  // relay for user scrolling
    getParent().dispatchEvent(e);
  }
  public void mouseReleased(MouseEvent e) {
    // relay for user scrolling
    getParent().dispatchEvent(e);
  }
  public void mouseDragged(MouseEvent e) {
    // relay for user action
    getParent().dispatchEvent(e);
  }

  public void mouseMoved(MouseEvent e) {
    // mouseX and mouseY hold the point after conversion from canvas coordinates by getGlobalCoord.
    Point loc = Util.getGlobalCoord(e.getPoint(), this);
    mouseX = loc.x;
    mouseY = loc.y;
    // relay for mouse over
    getParent().dispatchEvent(e);
  }
  
  public void setDocument(Document doc) 
  {
    // Open popups are closed before the new document replaces the old one.
    killpopups();
    super.setDocument(doc);
  }
}
