package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.components.InteractiveMode;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * @brief Abstract class action with interactive mode
 * This way the execution will be performed for each file separatelly.
 * A simple implementation would configure the execution of the command for an individual source file
 * and the executed command will be called with this file name
 */
public abstract class InteractiveModeTiaAction extends BaseTiaAction
{
  private static final UABLogger logger = UABLogger.getLogger();

  private final InteractiveMode             interactiveMode;
  /**
   * Both constructors store a function here, so executeAction can always pass the config to it.
   */
  private final Function<TiaClientConfig, List<String>> filesSupplier;

  /**
   * Constructor with supplier
   *
   * @param executionOrder action execution order
   * @param actionName the name of the action
   * @param propertyPath the property path for this action
   * @param commands the list with the commands
   * @param interactiveMode interactive mode flag
   * @param filesSupplier supplier
   */
  public InteractiveModeTiaAction( int executionOrder,
                                   String actionName,
                                   String propertyPath,
                                   List<String> commands,
                                   InteractiveMode interactiveMode,
                                   Supplier<List<String>> filesSupplier )
  {
    super( executionOrder, actionName, propertyPath, commands );
    this.interactiveMode = interactiveMode;
    // The supplier ignores the config. It is called on every execution, not once here.
    this.filesSupplier = tiaClientConfig -> filesSupplier.get();
  }

  /**
   * Constructor with tiaClientConfig
   *
   * @param executionOrder action execution order
   * @param actionName the name of the action
   * @param propertyPath the property path for this action
   * @param commands the list with the commands
   * @param interactiveMode interactive mode flag
   * @param filesSupplier supplier
   */
  public InteractiveModeTiaAction( int executionOrder,
                                   String actionName,
                                   String propertyPath,
                                   List<String> commands,
                                   InteractiveMode interactiveMode,
                                   Function<TiaClientConfig, List<String>> filesSupplier )
  {
    super( executionOrder, actionName, propertyPath, commands );
    this.interactiveMode = interactiveMode;
    this.filesSupplier = filesSupplier;
  }

  @Override
  public int executeAction( TiaClientConfig tiaClientConfig,
                            CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor )
    throws PlcClientExecutionException
  {
    // Interactive mode runs doExecuteAction and the commands once per file and returns the sum of
    // the per-file results. Otherwise the whole list is set up once and the commands run once.
    if ( interactiveMode.active() )
    {
      return filesSupplier.apply( tiaClientConfig )
                          .stream()
                          .map( file -> tryDoExecuteAction( tiaClientConfig, tiaCliExecutor, file ) )
                          .mapToInt( Integer::intValue )
                          .sum();
    }
    else
    {
      // The environment must be set before the commands run, because they read these placeholders.
      doExecuteAction( tiaClientConfig, filesSupplier.apply( tiaClientConfig ) );
      return super.executeAction( tiaClientConfig, tiaCliExecutor );
    }

  }

  private int tryDoExecuteAction( TiaClientConfig tiaClientConfig,
                                  CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor,
                                  String file )
  {
    // After an interruption every remaining file is still visited. Each one adds 1 without
    // running.
    if ( AGenerationPlugin.isGenerationInterrupted() )
    {
      return 1;
    }

    // Failures are logged and counted as 1 instead of propagated, so one bad file does not stop
    // the others.
    try
    {
      doExecuteAction( tiaClientConfig, Collections.singletonList( file ) );
      return super.executeAction( tiaClientConfig, tiaCliExecutor );
    }
    catch ( Exception e )
    {
      logger.showSevereErrorWithStackTrace( e, e.getMessage() );
      return 1;
    }
  }

  /**
   * Sets the environment values that the commands read. In interactive mode it gets a one-element
   * list.
   */
  protected abstract void doExecuteAction( TiaClientConfig tiaClientConfig,
                                           List<String> files )
    throws PlcClientExecutionException;
}
