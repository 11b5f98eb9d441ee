/*
 * Defines the tag-import action as id 3, with one TIAcli command template whose %-delimited tokens
 * are placeholders, all passed to the base action.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Collections;

public class ImportTagsAction extends BaseTiaAction {
    public ImportTagsAction() {
        super(3, "ImportTags", "CompilerActions:ImportTags", Collections.singletonList("%TIAcli% importTags -p \"%projectPath%\" -s %PLCName% -i \"%TIAInstanceOutput%\" -f %OutputFileNameTagsXml% -d %DebugLevel% --overwrite"));
    }
}
