/*
 * Holds a login reply: the access id, the user id and an untyped error map, none of which the code
 * here fills.
 */
package magma.expressapps.com.br.magma.objetos;

import java.io.Serializable;
import java.util.Map;

public class Login implements Serializable {

    private String id;
    private String userId;
    private Map error;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Map getError() {
        return error;
    }
}
