/*
 * Holds a version and a tag map together, with getters and a toString of the form
 * VersionTagsTuple<version, tags>. The fields are public and mutable and are stored as given.
 */
package unnamed;

import java.util.Map;

public class VersionTagsTuple {

    public YamlOptions.Version version;
    public Map<String, String> tags;

    public VersionTagsTuple(YamlOptions.Version version, Map<String, String> tags) {
        this.version = version;
        this.tags = tags;
    }

    public Map<String, String> getTags() {
        return this.tags;
    }

    public YamlOptions.Version getVersion() {
        return this.version;
    }

    @Override
    public String toString() {
        return String.format("VersionTagsTuple<%s, %s>", this.version, this.tags);
    }

}
