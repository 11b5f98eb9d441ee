/*
 * Builds the text of an XML .NET runtime config that binds two engineering assemblies to DLL files
 * in a caller-supplied directory, and getName gives the file name it goes under.
 */
package research.ch.cern.unicos.plugins.tiapg.client;

public class ConfigFileGenerator {
    public String getName() {
        return "TIAcli.exe.config";
    }

    public String generate(String opennessDir) {
        // All double quotes are stripped so a quoted path cannot close the href attribute early; a
        // null directory throws NullPointerException here.
        opennessDir = opennessDir.replaceAll("\"", "");

        // The one directory fills both %s slots, so "C:\TIA\Openness" yields href
        // FILE:\\C:\TIA\Openness\Siemens.Engineering.dll and the matching Hmi path.
        return String.format("<?xml version=\"1.0\"?>\n" +
                "<configuration>\n" +
                "    <runtime>\n" +
                "        <assemblyBinding xmlns=\"urn:schemas-microsoft-com:asm.v1\">\n" +
                "            <dependentAssembly>\n" +
                "                <assemblyIdentity name=\"Siemens.Engineering\" culture=\"neutral\" publicKeyToken=\"d29ec89bac048f84\"/>\n" +
                "                <!-- Edit the following path according to your installation -->\n" +
                "                <codeBase version=\"1.2.0.0\" href=\"FILE:\\\\%s\\Siemens.Engineering.dll\"/>\n" +
                "            </dependentAssembly>\n" +
                "            <dependentAssembly>\n" +
                "                <assemblyIdentity name=\"Siemens.Engineering.Hmi\" culture=\"neutral\" publicKeyToken=\"37b6e3a80df0900f\"/>\n" +
                "                <!-- Edit the following path according to your installation -->\n" +
                "                <codeBase version=\"1.2.0.0\" href=\"FILE:\\\\%s\\Siemens.Engineering.Hmi.dll\"/>\n" +
                "            </dependentAssembly>\n" +
                "        </assemblyBinding>\n" +
                "    </runtime>\n" +
                "</configuration>"
                , opennessDir, opennessDir);
    }
}
