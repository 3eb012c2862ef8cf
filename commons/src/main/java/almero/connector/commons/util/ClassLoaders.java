package almero.connector.commons.util;

import java.util.function.Supplier;

/** Class loader helpers for code that runs inside a plug-in. */
public final class ClassLoaders {
    private ClassLoaders() {
    }

    /**
     * Runs the supplier with the plug-in's class loader (the one that loaded this library) as the
     * thread's context class loader, so that code looking classes up through the context loader,
     * such as DriverManager, finds the plug-in's; the previous loader is restored afterwards.
     */
    public static <T> T fixContextClassLoader(Supplier<T> body) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Restored in finally, so even a failing body does not leave the plug-in's loader on the
        // thread.
        thread.setContextClassLoader(ClassLoaders.class.getClassLoader());
        try {
            return body.get();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
