/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.parametershandling;

/**
 * A TIA PLC declaration of the application.
 */
public class TiaPLC {

    private final String name;
    private final Parameter plcName;
    private final Parameter plcType;

    public TiaPLC(String name, String plcName, String plcType) {
        this.name = name;
        this.plcName = new Parameter(plcName);
        this.plcType = new Parameter(plcType);
    }

    public String getName() {
        return name;
    }

    public Parameter getPLCName() {
        return plcName;
    }

    public Parameter getPLCType() {
        return plcType;
    }

    public static class Parameter {

        private final String value;

        Parameter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
