package unnamed;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads the YAML of the url routing table with SnakeYAML: mappings come as LinkedHashMap,
 * sequences as ArrayList, scalars as Integer/Long, Double, Boolean, null or String.
 */
public class YamlParser {

    /** The document's top-level value (a Map for the routing table); null for an empty document. */
    public Object parse(String yaml) {
        return new Yaml().load(yaml);
    }
}
