package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routing table YAML as UrlRouter reads it.
 */
public class YamlParserTest {

    private static final String ROUTES = ""
            + "# routing table\n"
            + "---\n"
            + "\"app.example.com|m.example.com\":\n"
            + "  /detail:\n"
            + "    intent:\n"
            + "      intent.classname: {name: com.qk.right.module.community.ShortAudioPageActivity}\n"
            + "      intent.category:\n"
            + "        - android.intent.category.DEFAULT\n"
            + "      intent.flag: 0x10000000\n"
            + "    intent.extra.map:\n"
            + "      id: {type: long, name: 'content_id'}\n";

    @SuppressWarnings("unchecked")
    @Test
    public void nestedMappingsKeepKeysAndBecomeHashMaps() {
        Map<String, Object> root = (Map<String, Object>) new YamlParser().parse(ROUTES);
        HashMap<String, Object> host = (HashMap<String, Object>) root.get("app.example.com|m.example.com");
        HashMap<String, Object> detail = (HashMap<String, Object>) host.get("/detail");
        HashMap<String, Object> intent = (HashMap<String, Object>) detail.get("intent");
        assertEquals(Arrays.asList("android.intent.category.DEFAULT"), intent.get("intent.category"));
        assertEquals(0x10000000, intent.get("intent.flag"));
        HashMap<String, Object> extra = (HashMap<String, Object>) ((HashMap<String, Object>) detail.get("intent.extra.map")).get("id");
        assertEquals("long", extra.get("type"));
        assertEquals("content_id", extra.get("name"));
    }

    @Test
    public void scalarsGetTheirTypes() {
        assertEquals(42, YamlParser.scalar("42"));
        assertEquals(5000000000L, YamlParser.scalar("5000000000"));
        assertEquals(1.5, YamlParser.scalar("1.5"));
        assertEquals(Boolean.TRUE, YamlParser.scalar("true"));
        assertNull(YamlParser.scalar("~"));
        assertEquals("42", YamlParser.scalar("'42'"));
        assertEquals("a # b", YamlParser.scalar("\"a # b\""));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void sequenceItemsMayBeMappings() {
        List<Object> list = (List<Object>) new YamlParser().parse("- a: 1\n  b: [x, 'y z']\n- plain # note\n");
        Map<String, Object> first = (Map<String, Object>) list.get(0);
        assertEquals(1, first.get("a"));
        assertEquals(Arrays.asList("x", "y z"), first.get("b"));
        assertEquals("plain", list.get(1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void badIndentationIsRejected() {
        new YamlParser().parse("a:\n    b: 1\n  c: 2\n");
    }

    @Test
    public void emptyDocumentIsNull() {
        assertNull(new YamlParser().parse("# nothing\n\n"));
        assertTrue(new YamlParser().parse("k: v") instanceof HashMap);
    }
}
