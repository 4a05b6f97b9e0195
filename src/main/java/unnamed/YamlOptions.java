package unnamed;

/**
 * YAML document options; here the YAML versions a "%YAML" directive can name.
 */
public class YamlOptions {

    public enum Version {
        V1_0(1, 0),
        V1_1(1, 1);

        public final int major;
        public final int minor;

        Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        /** "1.0" or "1.1". */
        public String getRepresentation() {
            return major + "." + minor;
        }
    }
}
