/* Stand-in for the IS Framework's isf.servlets.Profile. */
package isf.servlets;

import java.io.Serializable;

public class Profile implements Serializable {

    private long id;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
