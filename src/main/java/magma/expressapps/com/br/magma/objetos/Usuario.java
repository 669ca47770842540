/*
 * Read-only name and email of a user, filled only from outside the class.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;

public class Usuario implements Serializable {

    private String name;
    private String email;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
