package util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * This class can check to see if the RAM available in the Java VM is enough.
 * If not, then we need to relaunch TSCreator with the -jar argument again,
 * passing -Xmx parameter.
 */
public class JavaVMOptions {
        
    /** True if we are running this from a Jar file. */
    private static boolean is_jar = true;
    private static boolean is_exe = false;
    /**
     * Stays empty if the code source location cannot be turned into a URI. Such a value ends in
     * neither ".exe" nor ".jar", so is_jar becomes false.
     */
    private static String jar_file = "";
    private static boolean is_jar_is_valid = false;  // set true to end
    
    static {
        // Debug output is switched off as soon as this class loads.
        Debug.turnOffDebugMessages();

        try {
            // The location of the code holding this class: a .jar, a .exe, or the directory of
            // compiled classes.
            jar_file = new File(JavaVMOptions.class.getProtectionDomain().
                    getCodeSource().getLocation().toURI()).getAbsolutePath();
        }
        catch (URISyntaxException e) {
            // Do nothing, we deal with it on next line of code
        }
        // A .exe counts as a jar for isJar() and getJarfile(). is_exe marks it separately so it
        // can be told apart from a plain .jar.
        if (jar_file.endsWith(".exe")) {
            is_jar = true;
            is_exe = true;
        }
        else if (!jar_file.endsWith(".jar")) {
            is_jar = false;
        }

        // TSCreator normally is just run from a .jar or a .exe; anything
        // else (e.g. a dev environment) counts as not running from a jar.
        is_jar_is_valid = true;
        
        // Makes java.net.URL look for stream handlers under util.protocols. Spawned JVMs receive
        // the same setting on their command line.
        if (System.getProperty("java.protocol.handler.pkgs")
                != "util.protocols") {
            // Set the protocol handler path to include our classes
            System.setProperty("java.protocol.handler.pkgs",
                    "util.protocols");
        }
        
        // Native library paths are set at class load, before anything tries to load JOGL or LWJGL.
        addOpenGLSupport();
        addLWJGLSupport();
    }
    
    /**
     * This is the main interface for this class.  The usage is that you pass
     * in both the memory size (-Xmx parameter) and the JavaVMOptions class will
     * launch a process restarting TSCreator with the specified memory
     * requirements.  The original program will exit with the return value from
     * new program (copied back).
     */
    public static void start(String max_memory, String[] args)
            throws IOException {
        
        Debug.print("Classpath is " + System.getProperty("java.class.path"));
        if (System.getProperty("java.vm.version").startsWith("1.5")) {
            // Applies workaround for Batik bug 47917
            Debug.print("Detected Java 1.5, applying "
                    + "-Dapple.awt.graphics.UseQuartz=false workaround "
                    + "for Batik bug 47917");
            System.setProperty("apple.awt.graphics.UseQuartz", "false");
        }
        Debug.print(
                "Beginning procedure to restart Java VM with "
                + max_memory + " maximum memory size.");
        
        boolean first_start = true;
        boolean enough_mem_already = false;
        // The relaunched process gets -JavaVMOptions.realstart in its arguments, which marks it as
        // the second start.
        for (int i = 0; i < args.length; i ++) {
            if (args[i].equals("-JavaVMOptions.realstart")) {
                Debug.print(
                        "Found -JavaVMOptions.realstart argument: "
                        + "this is the second time starting");
                first_start = false;
            }
        }
        
        // About 1 GB (1E09 bytes). Above that, or in the relaunched process, no new process is
        // started. Otherwise the branch below launches a child with -Xmx set to max_memory, and
        // this process exits with the child's exit code without returning.
        if (Runtime.getRuntime().maxMemory() > 1E09) {
            // Heap is already large enough, no restart needed
            first_start = false;
            enough_mem_already = true;
        }
        else if (first_start) {
            Debug.print("Heap size is now "
                    + Runtime.getRuntime().maxMemory()
                    + ".Therefore we will spawn a new process "
                    + "with enough heap memory.");
            ArrayList<String> command = new ArrayList<String>();
            command.add("java");
            command.add("-Xmx" + max_memory);
            // Running from compiled classes: the current classpath, then entries built relative
            // to the class directory, two levels up to the project root.
            if (is_jar == false) {
                // Running from build/classes: build a classpath pointing at
                // the project's classes, sources and external libraries.
                File f = new File(jar_file);
                String Classpath =
                        System.getProperty("java.class.path")
                        + File.pathSeparator + f.getAbsolutePath() + "/../../extlib/batik-1.7/*"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../extlib/batik-1.7/extensions/*"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../extlib/batik-1.7/lib/*"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../build/classes"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../src"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../extlib/vecmath/vecmath-1.3.1.jar"
                        + File.pathSeparator + f.getAbsolutePath() + "/../../extlib/google-gson-2.2.1/gson-2.2.1.jar";
                command.add("-cp");
                command.add(Classpath);
                command.add("gui.TSCreator");
            }
            else {
                command.add("-Djava.protocol.handler.pkgs=util.protocols");
                command.add("-jar");
                command.add(jar_file);
            }
            // The marker and the arguments come after the main class or jar name, so they reach
            // the program's own arguments.
            command.add("-JavaVMOptions.realstart");
            for (int i = 0; i < args.length; i++) {
                command.add(args[i]);
            }
            
            String[] command_array = new String[command.size()];
            command.toArray(command_array);
            Debug.print("Running command array: " + command.toString());
            // exec runs no shell, so each array element is passed as one argument, and "java" must
            // be found on the PATH.
            Process p = Runtime.getRuntime().exec(command_array);
            // Copies the child's stdout and stderr to this process's streams while the child runs.
            StreamPipe out = new StreamPipe(p.getInputStream(), System.out);
            StreamPipe err = new StreamPipe(p.getErrorStream(), System.err);
            out.start();
            err.start();
            try {
                // Set the return value to that of the child process.
                int exit_value = p.waitFor();
                // Waiting for both pipes makes sure all of the child's output is written before
                // this process exits with the child's code.
                out.join();
                err.join();
                System.exit(exit_value);
            }
            catch (InterruptedException e) {
                // If waiting is interrupted, the exit code is 1, not the child's code.
                System.exit(1);
            }
        }
        
        if (first_start == true) {
            // Run headless on the first start
            System.setProperty("java.awt.headless", "true");
        }
        
        if (first_start == true) {
            Debug.print("First time starting, heap size is "
                    + Runtime.getRuntime().maxMemory());
            Debug.print("jarFile is: " + jar_file);
            
            if ((is_jar == true) && (is_exe == false)) {
                is_jar = true;
                Debug.print(
                        "The program is running from a jar, "
                        + "commencing restart of Java VM.");
                ArrayList<String> command = new ArrayList<String>();
                command.add("java");
                command.add("-Xmx" + max_memory);
                command.add("-Djava.protocol.handler.pkgs=util.protocols");
                command.add("-jar");
                command.add(jar_file);
                command.add("-JavaVMOptions.realstart");
                for (int i = 0; i < args.length; i++) {
                    command.add(args[i]);
                }
                String[] command_array = new String[command.size()];
                command.toArray(command_array);
                Debug.print(
                        "Running command array: "
                        + command.toString());
                Process p = Runtime.getRuntime().exec(command_array);
                StreamPipe out = new StreamPipe(p.getInputStream(), System.out);
                StreamPipe err = new StreamPipe(p.getErrorStream(), System.err);
                out.start();
                err.start();
                try {
                    // Set the return value to that of the child process.
                    int exit_value = p.waitFor();
                    out.join();
                    err.join();
                    System.exit(exit_value);
                }
                catch (InterruptedException e) {
                    System.exit(1);
                }
            }
            else {
                Debug.print(
                        "The jarFile string does not end with '.jar', "
                        + "returning from start.");
                return;
            }
        }
        // Must have reached here because first_start was no longer true.
        else {
            if (enough_mem_already) {
                Debug.print("Heap size is " + Runtime.getRuntime().maxMemory());
            }
            else {
                Debug.print("Second time starting, heap size is now "
                            + Runtime.getRuntime().maxMemory());
            }
        }
    }
    
    /**
     * Adds the platform's JOGL 1.1.1 native library directory
     * (extlib/jogl1.1.1/jogl-1.1.1-[platform]/lib) to both the classpath
     * and the library path, so that the shared library of JOGL is found.
     */
    public static void addOpenGLSupport() {
        String os_name = System.getProperty("os.name");
        String os_arch = System.getProperty("os.arch");
        
        String classpath = System.getProperty("java.class.path");
        String libPath = System.getProperty("java.library.path");
        // Example results: Linux amd64 gives extlib/jogl1.1.1/jogl-1.1.1-linux-amd64/lib, and
        // 32-bit Windows gives ...-windows-i586/lib. The path is relative to the working
        // directory.
        String partial_joglf_library_path = "extlib/jogl1.1.1/jogl-1.1.1-";
        
        // Determine OS
        if (os_name.toLowerCase().contains("windows")) {
            partial_joglf_library_path += "windows-";
        }
        else if (os_name.toLowerCase().contains("linux")) {
            partial_joglf_library_path += "linux-";
        }
        else if (os_name.toLowerCase().contains("solaris")) {
            partial_joglf_library_path += "solaris-";
        }

        // See if 64-bit or 32-bit
        if (os_arch.toLowerCase().contains("amd64")) {
            partial_joglf_library_path += "amd64";
        }
        else {
            partial_joglf_library_path += "i586";
        }
        
        // MacOSX always wants universal binaries
        if (os_name.toLowerCase().contains("mac")) {
            partial_joglf_library_path = "extlib/jogl1.1.1/jogl-1.1.1-";
            partial_joglf_library_path += "macosx-universal";
        }

        partial_joglf_library_path += "/lib";
        
        // Add to classpath
        classpath = classpath 
                + System.getProperty("path.separator")
                + partial_joglf_library_path;
        
        // Add to library path
        libPath = libPath 
                + System.getProperty("path.separator")
                + partial_joglf_library_path;
        
        System.setProperty("java.class.path", classpath);
        System.setProperty("java.library.path", libPath);
        // tell JVM to reload the library.path variable
        try {      
            // The ClassLoader caches java.library.path on first use. Clearing its private
            // sys_paths field makes it read the new value on the next native library load. If the
            // field is missing or access is refused, the exception is caught and the cached path
            // may stay in use.
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } 
        catch (Exception ex) {
            Debug.printStackTrace();
        }
    }
    
    /**
     * This adds the LWJGL 2.7.1 jars folder to the classpath and the
     * platform's native folder to the library path.
     * This is based on the code addOpenGLSupport.
     */
    public static void addLWJGLSupport() {
       
        String os_name = System.getProperty("os.name");

        String classpath = System.getProperty("java.class.path");
        String libPath = System.getProperty("java.library.path");
        String fileSeperator = System.getProperty("file.separator");

        // Example on Windows: jars in extlib\lwjgl-2.7.1\jars and natives in
        // extlib\lwjgl-2.7.1\native\windows. For an OS that is not listed, the native path ends at
        // "native" plus the separator.
        String partial_lwjgl_Library_Path = "extlib" + fileSeperator+"lwjgl-2.7.1"
                + fileSeperator;

        // the jars folder where all the lwjgl jars are.
        String partial_lwjgl_Jars_Path = partial_lwjgl_Library_Path + "jars";
        partial_lwjgl_Library_Path = partial_lwjgl_Library_Path +"native"
                + fileSeperator;

        // Determine the OS to add the correct native folder.
        if (os_name.toLowerCase().contains("windows")) {
            partial_lwjgl_Library_Path += "windows";
        } 
        else if (os_name.toLowerCase().contains("linux")) {
            partial_lwjgl_Library_Path += "linux";
        } 
        else if (os_name.toLowerCase().contains("solaris")) {
            partial_lwjgl_Library_Path += "solaris";
        } 
        else if (os_name.toLowerCase().contains("mac")) {
            partial_lwjgl_Library_Path += "macosx";
        }

        // Add to classpath
        classpath = classpath + System.getProperty("path.separator")
                + partial_lwjgl_Jars_Path;

        // Add to library path
        libPath = libPath + System.getProperty("path.separator")
                + partial_lwjgl_Library_Path;

        String[] libPaths = libPath.split(System.getProperty("path.separator"));
        
        for(String libraryPath : libPaths){
            System.err.println(libraryPath);
        }

        System.setProperty("java.class.path", classpath);
        System.setProperty("java.library.path", libPath);
        
        // tell JVM to reload the library.path variable
        try {
            // Same cache reset as in addOpenGLSupport, so the LWJGL native folder is seen by later
            // loads.
            Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
            fieldSysPath.setAccessible(true);
            fieldSysPath.set(null, null);
        } 
        catch (Exception ex) {
            Debug.printStackTrace();
        }

    }
    
    /**
     * Returns true if the program is running from a jar (or .exe) file.
     */
    public static boolean isJar() {
        // is_jar_is_valid only turns true at the end of the static block, so this warning appears
        // only if isJar() is reached while that block is still running.
        if (is_jar_is_valid == false) {
            Debug.print(
                    "WARNING: isJar() is being called before "
                    + "is_jar is valid!!");
        }
        return is_jar;
    }
    
    /**
     * This method will return the filename of the jar file or .exe if the
     * program is running from a jar.
     */
    public static String getJarfile() {
        return jar_file;
    }

    /**
     * Copies in to out until end of stream, flushing after every read of up to 10 bytes so output
     * appears promptly. An IOException ends the copy silently. Neither stream is closed.
     */
    public static class StreamPipe extends Thread {
        InputStream in;
        OutputStream out;
        public StreamPipe(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }
        
        @Override public void run() {
            int BYTES_READ_AT_A_TIME = 10;
            byte[] b = new byte[BYTES_READ_AT_A_TIME];
            int num_bytes_read = 1;
            try {
                // read() returns -1 at end of stream, which stops the loop.
                while ((num_bytes_read = in.read(b)) > 0) {
                    out.write(b, 0, num_bytes_read);
                    out.flush();
                }
            }
            catch (IOException e) { }
        }
    }
}
