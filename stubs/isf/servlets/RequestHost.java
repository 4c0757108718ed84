/*
 * Stand-in for the IS Framework front end that dispatches XML requests to services: a command line
 * that builds the request from an XML file, calls the service and prints the result document.
 * Usage: RequestHost <service class> <request DOMImp class> <request XML file>
 */
package isf.servlets;

import isf.xml.DOMHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.w3c.dom.Document;

public class RequestHost {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: RequestHost <service class> <request DOMImp class> <request XML file>");
            System.exit(2);
        }
        Document document = DOMHelper.stringToDOM(new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8));
        Service service = (Service) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        Request request = (Request) Class.forName(args[1]).getConstructor(Document.class).newInstance(document);
        int status = 0;
        try {
            Result result = service.execute(request);
            System.out.println(DOMHelper.getDocumentXML(((ResultDOMImpl) result).getDocument()));
        } catch (BusinessRuleException e) {
            System.err.println(e.getMessage());
            status = 1;
        }
        System.exit(status);
    }
}
