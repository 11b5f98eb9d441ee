package research.ch.cern.unicos.plugins.tiapg.client.env;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stores the values of the environmental variables and reads them back by name.
 */
public class EnvironmentalVariablesConfiguration {
  private final Map<String, String> environmentalVariables = new HashMap<>();

  public Optional<String> getVariable(final String type) {
    // Both an unknown name and a name set to null give an empty Optional, because HashMap accepts
    // null values.
    return Optional.ofNullable(environmentalVariables.get(type));
  }

  public void setVariable(final String type, final String value) {
    this.environmentalVariables.put(type, value);
  }

  public Map<String, String> getEnvironmentalVariables() {
    // Returns the live map, so changes made through it are visible to getVariable.
    return environmentalVariables;
  }
}
