/*
 * Runs the geo-object parsers from GeoObjectsParserFactory over saved XML feeds with a
 * namespace-aware SAX reader and checks the objects they return. Lightning gives 3 strikes
 * unfiltered, 2 when strikes on the same point are dropped, and 1 when a filter keeps only strikes
 * east of 96.6W. Storm cells are read with their directions turned by 180 degrees, and each cell's
 * fields come from its own element.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import static org.junit.Assert.*;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;

import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class GeoObjectsParsersTest {

    /**
     * Parses one feed file and returns what the given parser collected; the parser keeps its
     * results, so each call gets a new parser.
     */
    private static List<GeoObject> parse(String feed, AbstractTeSerraGeoObjectsParser parser) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // SAX then reports namespace URIs and local names to the handler, rather than raw prefixed
        // names only.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(parser.getContentHandler());
        // The path is relative to the working directory the tests run in.
        reader.parse(new File("stubs/data/geo_overlays/" + feed).toURI().toString());
        return parser.getParsedGeoObjects();
    }

    @Test
    public void lightningKeepsWhatTheFilterKeepsAndDropsStrikesOnTheSamePointWhenDecluttering() throws Exception {
        assertEquals(3, parse("Lightning.xml", GeoObjectsParserFactory.createParser("Lightning", "all",
                GeoDataType.LIGHTNING, false, null)).size());
        // With the fourth argument true, the two strikes on the same point collapse to one,
        // leaving 2 of 3.
        List<GeoObject> strikes = parse("Lightning.xml", GeoObjectsParserFactory.createParser("Lightning", "all",
                GeoDataType.LIGHTNING, true, null));
        assertEquals(2, strikes.size());
        assertEquals(32.78, strikes.get(0).getPosition().latitude, 0.001);
        assertEquals(-96.5, strikes.get(1).getPosition().longitude, 0.001);

        strikes = parse("Lightning.xml", GeoObjectsParserFactory.createParser("Lightning", "all", GeoDataType.LIGHTNING,
                false, lightning -> lightning.getPosition().longitude > -96.6));
        assertEquals(1, strikes.size());
        assertEquals(GeoDataType.LIGHTNING, strikes.get(0).getGeoDataType());
    }

    @Test
    public void stormCellsAreTurnedBy180DegreesAndEachCellStartsAfresh() throws Exception {
        List<GeoObject> cells = parse("StormCells.xml", GeoObjectsParserFactory.createParser("StormCells", "all",
                GeoDataType.EWSD_STORM_CELL, false, null));
        assertEquals(2, cells.size());
        EWSDStormCell first = cells.get(0).asEWSDStormCell();
        EWSDStormCell second = cells.get(1).asEWSDStormCell();
        assertEquals(GeoDataType.EWSD_STORM_CELL, first.getGeoDataType());
        assertEquals(90f, first.getDirection(), 0.001);
        assertEquals(225f, second.getDirection(), 0.001);
        assertEquals(12.5f, first.getSpeed(), 0.001);
        assertEquals("A1", first.getStormId());
        assertEquals(4, first.getIcon());
        // The second cell's icon is 0, not the first cell's 4, so values do not carry over between
        // cells.
        assertEquals(0, second.getIcon());
        assertEquals(33.0, first.getPosition().latitude, 0.001);
        assertEquals(-101.0, second.getPosition().longitude, 0.001);
        // The valid time is compared in epoch milliseconds.
        assertEquals(1797109500000L, first.getValidTime().getTime());
    }
}
