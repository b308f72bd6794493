package com.melvidor.gps365.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The model rules behind the map-light button (map tab) and the lost-contact layout (supervision screen). */
public class ModelRulesTest {

    @Test
    public void mapLightRulesMatchPrefixesAndWholeModels() {
        assertTrue(MapLightModelUtils.supportsMapLight("X1", null));
        assertTrue(MapLightModelUtils.supportsMapLight("X1", " all "));
        assertTrue(MapLightModelUtils.supportsMapLight("am06a-x", "LIN-*; AM06A*"));
        assertTrue(MapLightModelUtils.supportsMapLight("B20", ",A10 | b20"));
        assertFalse(MapLightModelUtils.supportsMapLight("AM06A", "AM06A-*"));
        assertFalse(MapLightModelUtils.supportsMapLight("ZZ", "AM06A,*"));
        assertFalse(MapLightModelUtils.supportsMapLight(" ", "AM06A"));
    }

    @Test
    public void lostContactLayoutNeedsAConfiguredModel() {
        assertFalse(LostContactModelUtils.isLostContactLayout("A10", ""));
        assertTrue(LostContactModelUtils.isLostContactLayout(null, "*"));
        assertTrue(LostContactModelUtils.isLostContactLayout("a10x", "A10*, b20"));
        assertFalse(LostContactModelUtils.isLostContactLayout("A1", "A10*"));
        assertFalse(LostContactModelUtils.isLostContactLayout(null, "A10"));
    }
}
