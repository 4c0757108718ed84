/* Stand-in for the IS Framework's isf.servlets.Method. */
package isf.servlets;

import java.io.Serializable;

public class Method implements Serializable {

    private String methodName;

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
