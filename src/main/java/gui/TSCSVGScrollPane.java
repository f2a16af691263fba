package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.NoninvertibleTransformException;

import javax.swing.JScrollBar;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.JSVGScrollPane;
import org.w3c.dom.svg.SVGDocument;

public class TSCSVGScrollPane extends JSVGScrollPane implements
		MouseListener, MouseMotionListener, AdjustmentListener,
		MouseWheelListener {

	private static final long serialVersionUID = 1L;
	
	private static final Color LINE_COLOR = new Color(255,0,0,100);
	private static final Stroke STROKE = new BasicStroke(3);
	
	private int mouseX, mouseY;
	private boolean fixLine;
	
	private boolean retainZoom = false;
	private int previousVerticalPosition = 0;
	private int previousHorizontalPosition = 0;
	private Dimension2D previousSize;
	
	private int verticalScrollBarAdjustmentValue;
	
	/**
	 * Creates a new TSCSVGScrollPane and associates it like the superclass.
	 * 
	 * @param c JSVGCanvas to use
	 */
	public TSCSVGScrollPane(JSVGCanvas c) {
		super(c);
		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Keeps the image centred or edge-aligned after every resize.
				recenter();
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {}
			
			@Override
			public void componentMoved(ComponentEvent e) {}
			
			@Override
			public void componentShown(ComponentEvent e) {}
		});
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.canvas.addMouseWheelListener(this);
		this.vertical.addMouseWheelListener(this);
		this.horizontal.addMouseWheelListener(this);
		this.vertical.addAdjustmentListener(this);
		this.verticalScrollBarAdjustmentValue = 0;
	}
	
	/**
	 * Zoom the current rendering by a given factor.
	 * 
	 * @param factor The factor by which to zoom
	 */
	public void zoomBy(double factor){
		JSVGCanvas.ZoomAction a = canvas.new ZoomAction(factor);
		a.actionPerformed(null);
		// Only zooming out can leave gaps around the image.
		if(factor < 1){
			recenter();
		}
		this.fixLine = false;
		repaint();
	}
  
	/**
	 * Sets the rendering transform to the inverse of the current viewing transform.
	 */
  public void resetTransform() {
    AffineTransform at = this.canvas.getViewingTransform();
    try {
      at = at.createInverse();
    } catch (NoninvertibleTransformException e) {
      // keep the viewing transform as it is
    }catch(NullPointerException npe){
    	// A null viewing transform gives the identity; a non-invertible one is kept unchanged.
    	at = new AffineTransform();
    }
    this.canvas.setRenderingTransform(at);
  }
	
	/**
	 * Stores the current scroll positions and image size and sets whether the zoom is retained.
	 */
	public void retainZoom(boolean retainZoom){
		this.previousVerticalPosition = this.vertical.getValue();
		this.previousHorizontalPosition = this.horizontal.getValue();
		this.previousSize = this.getImageBounds().getSize();
		this.retainZoom = retainZoom;
	}
	
	/**
	 * Zooms the view to the previous zoom level (The bounds given in retainZoom).
	 */
	public void zoomToPreviousZoom(){
		Dimension canvasDim = this.getSize();
		// retainZoom must have been called first; otherwise previousSize is null.
		double sx = previousSize.getWidth() / canvasDim.width;
		double sy = previousSize.getHeight() / canvasDim.height;
		double scale = Math.max(sx, sy);
		this.zoomBy(scale);
		// Scroll positions are restored only after the zoom, which changes the scroll ranges.
		this.horizontal.setValue(this.previousHorizontalPosition);
		this.vertical.setValue(this.previousVerticalPosition);
	}
	
	/**
	 * Zooms with an according rendering transform so the entire image can be viewed in the canvas.
	 */
	public void zoomToFit() {
		// Resetting first means the size and scale are measured without an earlier zoom.
		resetTransform();
		Dimension canvasDim = this.getSize();
		Dimension2D docSize = this.getImageBounds().getSize();
		double sx = canvasDim.width / docSize.getWidth();
		double sy = canvasDim.height / docSize.getHeight();
		// The smaller ratio lets the whole image fit. Example: canvas 800x600 and image 400x400
		// give sx 2, sy 1.5 and scale 1.5.
		double scale = Math.min(sx, sy);
		this.zoomBy(scale);
		// zoomBy recenters only when zooming out, so a zoom in is recentered here.
		if(scale >= 1){
			recenter();
		}
		SVGDocument doc = this.canvas.getSVGDocument();
		if(doc != null){
			doc.getDocumentElement().setAttribute("doc-scale", Double.toString(scale));
		}
	}
  /**
   * Returns the bounding rectangle of the svg image.
   */
	public Rectangle getImageBounds(){
    // make sure the viewBox is set before it is used
    this.checkAndSetViewBoxRect();
		// Without a viewBox the component bounds are used.
		if (this.viewBox == null){
      return this.getBounds();
    }
		AffineTransform crt = this.canvas.getRenderingTransform();
		AffineTransform vbt = this.canvas.getViewBoxTransform();
		if(crt == null){
			crt = new AffineTransform();
		}
		if(vbt == null){
			vbt = new AffineTransform();
		}
		return vbt.createTransformedShape(this.viewBox).getBounds();
	}
	
  /**
   * Centers the image in the canvas if it is smaller than the canvas, otherwise
   * moves it so that no empty space is shown at its edges.
   */
  public void recenter() {
    Rectangle img = getImageBounds();
    Dimension canvasDim = this.canvas.getSize();

    double translateX = 0;
    double translateY = 0;

    if (img.width<canvasDim.width) {
      // Example: canvas width 800 and image width 600 at x=50 give shouldBe 100 and translateX 50.
      int shouldBe = (canvasDim.width-img.width)/2;
      translateX = shouldBe-img.x;
    } else if (img.x>0){
      translateX = -img.x;
    } else if (img.x + img.width < canvasDim.width){
      translateX = canvasDim.width - img.x - img.width;
    }
    if (img.height < canvasDim.height) {
      int shouldBe = (canvasDim.height-img.height)/2;
      translateY = shouldBe-img.y;
    } else if (img.y>0) {
      translateY = -img.y;
    } else if (img.y+img.height<canvasDim.height) {
      translateY = canvasDim.height-img.y-img.height;
    }

    AffineTransform at = this.canvas.getRenderingTransform();
    // Pre-concatenating applies the shift in screen pixels, after the existing rendering
    // transform.
    at.preConcatenate(AffineTransform.getTranslateInstance(translateX,
        translateY));
    this.canvas.setRenderingTransform(at);
  }

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON1){
		}
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging is handled the same as moving.
		this.mouseMoved(e);
	}
	@Override
	public void mouseMoved(MouseEvent e) {

	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		JScrollBar sb = null;
		// The vertical bar or the canvas scrolls vertically, falling back to horizontal when the
		// vertical bar is hidden.
		if (e.getSource() == this.vertical || e.getSource() == this.canvas) {
			if (this.vertical.isVisible()) {
				sb = this.vertical;
			} else {
				sb = this.horizontal;
			}
		} else {
			sb = this.horizontal;
		}
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// getUnitsToScroll already carries the direction and lines per notch. Example: 3 units
			// at increment 10 move 30.
			int amt = e.getUnitsToScroll() * sb.getUnitIncrement();
			sb.setValue(sb.getValue() + amt);
		} else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
			int amt = e.getWheelRotation() * sb.getBlockIncrement();
			sb.setValue(sb.getValue() + amt);
		}
	}
	
	@Override
	public void paint(Graphics g){
		super.paint(g);
	}
	
	@Override
	public void adjustmentValueChanged(AdjustmentEvent ae) {
		// The field holds the previous scroll value, so old minus new is added to mouseY, keeping
		// it on the same content point. Example: scrolling from 40 to 100 lowers mouseY by 60.
		this.verticalScrollBarAdjustmentValue -= ae.getValue();
		this.mouseY += verticalScrollBarAdjustmentValue;
		this.verticalScrollBarAdjustmentValue = ae.getValue();
		repaint();
	}
}
