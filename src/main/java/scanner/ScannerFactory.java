package scanner;

import app.selmevio.CleanerFactory;

public class ScannerFactory {

    /**
     * New scanner for the type code, or null for an unknown code (see CleanerFactory).
     */
    public static Scanner create(int type) {
        return (Scanner) CleanerFactory.createTask(type);
    }
}
