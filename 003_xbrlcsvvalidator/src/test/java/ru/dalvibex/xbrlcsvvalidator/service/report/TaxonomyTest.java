/*
 * Checks isValid with accepting and rejecting cases for each branch, so that a change in how type
 * names map to value rules shows up here.
 */
package ru.dalvibex.xbrlcsvvalidator.service.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaxonomyTest {

    @Test
    void checksValuesByConceptType() {
        assertTrue(Taxonomy.isValid("xbrli:monetaryItemType", "-1500.50"));
        assertTrue(Taxonomy.isValid("num:percentItemType", "1.5E-2"));
        assertFalse(Taxonomy.isValid("xbrli:decimalItemType", "1,5"));
        // The prefix and suffix are stripped to nonnegativeinteger, which contains integer and so
        // gets the whole-number rule.
        assertTrue(Taxonomy.isValid("xbrli:nonNegativeIntegerItemType", "42"));
        assertFalse(Taxonomy.isValid("xbrli:integerItemType", "4.2"));
        assertFalse(Taxonomy.isValid("xbrli:intItemType", "x"));
        assertTrue(Taxonomy.isValid("xbrli:dateItemType", "2024-02-29"));
        // 2023 is not a leap year, so the strict ISO parse throws and false is returned.
        assertFalse(Taxonomy.isValid("xbrli:dateItemType", "2023-02-29"));
        assertFalse(Taxonomy.isValid("xbrli:dateItemType", "31.12.2024"));
        assertTrue(Taxonomy.isValid("xbrli:booleanItemType", "false"));
        assertFalse(Taxonomy.isValid("xbrli:booleanItemType", "yes"));
        assertTrue(Taxonomy.isValid("xbrli:stringItemType", "любой текст"));
        // pointItemType matches no branch, so any text passes.
        assertTrue(Taxonomy.isValid("eg:pointItemType", "1;2"));
    }
}
