/*
 * Maps each concept's qualified name to its declared type by parsing every .xsd schema under a
 * folder, and checks a text value against such a type name. isValid works only on the type string,
 * so callers look up a concept's type in the map from read and pass it in with the value.
 */
package ru.dalvibex.xbrlcsvvalidator.service.report;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.dalvibex.xbrlcsvvalidator.model.exception.CheckException;

/**
 * Концепты таксономии (xs:element файлов .xsd) и проверка значений по их типам
 */
class Taxonomy {
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Читает концепты всех файлов .xsd папки
     * @return тип каждого концепта по пространству имен схемы и имени
     */
    static Map<QName, String> read(String folder) throws CheckException {
        Map<QName, String> concepts = new HashMap<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getNamespaceURI and getLocalName would return null and no
        // element would match.
        factory.setNamespaceAware(true);
        // Files.walk descends into subfolders, and any I/O or parse failure becomes one
        // CheckException.
        try (Stream<Path> files = Files.walk(Paths.get(folder))) {
            Iterator<Path> schemas = files.filter(p -> p.toString().endsWith(".xsd")).iterator();
            while (schemas.hasNext()) {
                Element root = factory.newDocumentBuilder().parse(schemas.next().toFile()).getDocumentElement();
                String namespace = root.getAttribute("targetNamespace");
                // Only direct children of the schema root count as concepts. A name repeated
                // across files keeps the type from the last file parsed.
                for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element element && XSD.equals(element.getNamespaceURI())
                            && "element".equals(element.getLocalName())) {
                        concepts.put(new QName(namespace, element.getAttribute("name")), element.getAttribute("type"));
                    }
                }
            }
        } catch (Exception e) {
            throw new CheckException("Не удалось прочитать таксономию " + folder + ": " + e.getMessage());
        }
        return concepts;
    }

    /**
     * Подходит ли значение типу концепта: числовые типы принимают число, целые - целое число,
     * даты - yyyy-mm-dd, логические - true/false, остальные - любой текст
     */
    static boolean isValid(String type, String value) {
        // Strips the prefix and a trailing itemtype or type, so xbrli:nonNegativeIntegerItemType
        // becomes nonnegativeinteger; with no colon, indexOf gives -1 and the whole name is kept.
        String name = type.substring(type.indexOf(':') + 1).toLowerCase().replaceFirst("(item)?type$", "");
        // Tested before the decimal group, so any name containing integer gets the whole-number
        // rule.
        if (name.contains("integer") || name.matches("(unsigned)?(int|long|short|byte)")) {
            return value.matches("[+-]?\\d+");
        }
        if (name.matches(".*(monetary|decimal|shares|pure|percent|float|double).*")) {
            // Accepts 5., .5, -1500.50 and 1.5E-2, but rejects a comma separator such as 1,5.
            return value.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
        }
        if (name.equals("date")) {
            try {
                // Uses strict ISO yyyy-mm-dd, so 2023-02-29 fails while 2024-02-29 passes.
                LocalDate.parse(value);
                return true;
            } catch (DateTimeParseException e) {
                return false;
            }
        }
        if (name.equals("boolean")) {
            return value.equals("true") || value.equals("false");
        }
        // Any other type, such as string or point, accepts any text.
        return true;
    }
}
