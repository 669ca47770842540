/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package magma.expressapps.com.br.magma;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "magma.expressapps.com.br.magma.permission.C2D_MESSAGE";
    }
}
