/*
 * Reads an XML file once in the constructor and keeps two values. The first is the trimmed text of
 * the first element with the given tag name. The second is the level attribute of the first
 * build-info element. Any parse or I/O exception is logged at level 1 and leaves both values null.
 */
package com.welnomex.common.xml;

import com.welnomex.probe.log.ProbeLogger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLWasUtil {

    private String version = null;
    private String build = null;

    public XMLWasUtil(String file, String element) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turns off loading of external DTDs. If the parser does not support this feature,
            // setFeature throws, the catch block logs the failure, and nothing is parsed.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = factory.newDocumentBuilder().parse(new File(file));
            NodeList versions = doc.getElementsByTagName(element);
            if (versions.getLength() > 0)
                version = versions.item(0).getTextContent().trim();
            NodeList builds = doc.getElementsByTagName("build-info");
            // build stays null when there is no build-info element or it has no level attribute.
            if (builds.getLength() > 0 && ((Element) builds.item(0)).hasAttribute("level"))
                build = ((Element) builds.item(0)).getAttribute("level");
        } catch (Exception e) {
            ProbeLogger.getInstance().writeLog(1, "PROBE_XMLWASUTIL_MESSAGE", new Object[] { file, e });
        }
    }

    public String getVersion() {
        return version;
    }

    public String getBuild() {
        return build;
    }
}
