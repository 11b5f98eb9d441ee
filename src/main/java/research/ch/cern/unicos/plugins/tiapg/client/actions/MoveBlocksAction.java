/*
 * Moves TIA program blocks into folders named after device type representation names.
 * executeAction reads the PCO section list and asks the inner mapper for a target folder for every
 * block the ListBlocksParser reports. It then emits one indexed move-blocks command per folder,
 * each with its own BLOCKS_TO_MOVE and BLOCK_GROUP_PATH values. Blocks without a folder, or whose
 * path already equals it ignoring case, are left out.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.python.google.common.collect.Lists;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.utilities.tia.TIAFunctions;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.actions.commands.TiaExecutionCommand;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.client.output.ListBlocksParser;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IInstancesFacade;

@Component
public class MoveBlocksAction extends BaseTiaAction
{
  private ListBlocksParser    listBlocksParser;
  private TiaProjectGeneratorConfig tiaProjectGeneratorConfig;
  private final UABLogger     uabLogger = UABLogger.getLogger();
  private final ProgramBlockFolderMapper mapper;

  @Autowired
  public MoveBlocksAction( TiaProjectGeneratorConfig config,
                           ListBlocksParser parser )
  {
    // Starts with no commands; the move commands are only known after the blocks are mapped and
    // are set through configureAction in executeAction.
    super( 13, "MoveBlocks", "CompilerActions:MoveBlocks", Collections.<String>emptyList() );

    this.listBlocksParser = parser;
    this.tiaProjectGeneratorConfig = config;
    // One mapper lives as long as this component, so its representation-name map is built at most
    // once.
    this.mapper = new ProgramBlockFolderMapper();
  }

  @Override
  public int executeAction( TiaClientConfig tiaClientConfig,
                            CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor )
    throws PlcClientExecutionException
  {
    IInstancesFacade specs = getSpecs();

    //We want to keep the blocks corresponding to the PCO sections in the same folder
    String pcoSections = this.tiaProjectGeneratorConfig.getEnvironmentalVariables()
                                                       .getVariable( EnvironmentalVariablesType.TIA_LOGIC_PCO_SECTIONS.getPlaceholder() )
                                                       .orElse( "" );
    // An unset variable gives "".split(",") = [""], so the set holds only the empty string, which
    // never equals a section captured by [A-Z]+.
    mapper.init( pcoSections.split( "," ) );

    Map<String,List<String>> mappedBlocks = mapper.getMap( specs, this.listBlocksParser );

    List<String> commands = new ArrayList<>();
    int i = 0;

    // HashMap order makes the numbering of folders unspecified, but each index i pairs its two
    // placeholders with moveBlocks(i).
    for ( Map.Entry<String,List<String>> entry : mappedBlocks.entrySet() )
    {
      String folderName = entry.getKey();
      String blocks = StringUtils.join( entry.getValue(), "," );
      // replaceFirst("%$", ...) indexes a placeholder ending in '%'. For example, "%NAME%" with i
      // = 0 becomes "%NAME_0%".
      tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.BLOCKS_TO_MOVE.getPlaceholder().replaceFirst( "%$", "_" + i + "%" ), blocks );
      tiaClientConfig.setEnvironmentValue( EnvironmentalVariablesType.BLOCK_GROUP_PATH.getPlaceholder().replaceFirst( "%$", "_" + i + "%" ),
                                           folderName );
      commands.add( TiaExecutionCommand.moveBlocks( i ) );
      i++;
    }

    // configureAction is called only when at least one folder has blocks to move.
    if ( !commands.isEmpty() )
    {
      this.configureAction( new HashMap<>(), commands );
    }

    return super.executeAction( tiaClientConfig, tiaCliExecutor );
  }

  /**
   * Logs a GenerationException and rethrows it as PlcClientExecutionException with the same
   * message, matching executeAction's declared exception.
   */
  private IInstancesFacade getSpecs()
    throws PlcClientExecutionException
  {
    try
    {
      return this.tiaProjectGeneratorConfig.getSpecs();
    }
    catch ( GenerationException e )
    {
      this.uabLogger.log( Level.SEVERE, e.getMessage(), e );
      throw new PlcClientExecutionException( e.getMessage() );
    }
  }

  /**
   * Auxiliary class to query the target folder for a program block
   */
  class ProgramBlockFolderMapper
  {
    /**
     * Maps device type name to representation name. Its values are the only folder names
     * getProgramBlockFolder returns.
     */
    final Map<String,String>   dtRepresentationNameMap = new HashMap<>();
    /**
     * The type name lands in group 2, 4 or 6. For example, "CPC_FB_ABC" gives "ABC",
     * "FC_ABC_LOGIC" gives "ABC" through the second alternative, and "IO_ACCESS_ABC_FI" gives
     * "ABC".
     */
    final Pattern         dtBlocksPattern    = Pattern.compile( "^(FC_|CPC_FC_|CPC_FB_|CPC_IOERROR_)([A-Z]+)$|^(FC_)([A-Z]+)_LOGIC$|^(IO_ACCESS_)([A-Z]+)(_FI)?$" );
    /**
     * Each alternative captures in its own group 1 to 6. For example, "DB_bin_status_ABC_old"
     * fails alternative 2 and matches alternative 3, setting group 3 to "ABC".
     */
    final Pattern         dbBlocksPattern    = Pattern.compile( "^DB_([A-Z]+)_ManRequest$|^DB_bin_status_([A-Z]+)$|^DB_bin_status_([A-Z]+)_old$|^DB_Event_([A-Z]+)$|^DB_ana_status_([A-Z]+)$|^DB_ana_status_([A-Z]+)_old$" );
    /**
     * The greedy first group splits at the last underscore followed by uppercase letters to the
     * end. For example, "PUMP_1_SEQ" gives instance "PUMP_1" and section "SEQ".
     */
    final Pattern         pcoSectionPattern  = Pattern.compile( "^(.+)_([A-Z]+)$" );

    Set<String> pcoSections;

    /**
     *  Maps all device type names to the corresponding representation name
     */
    void init( String[] pcoSections )
    {
      // Duplicate entries, such as "A,A", are kept once. Set.copyOf throws on null elements.
      this.pcoSections = Set.copyOf( Arrays.asList( pcoSections ) );

      // Only the section set is replaced on repeated calls; the map is filled once.
      if ( !dtRepresentationNameMap.isEmpty() )
      {
        return;
      }

      try
      {
        DeviceTypeFactory.getInstance()
                         .getAllDeviceTypeNames()
                         .forEach( typeName -> dtRepresentationNameMap.put( typeName,
                                                                            TIAFunctions.getTargetDeviceInformationParam(
                                                                              "RepresentationName",
                                                                              typeName ) ) );
      }
      catch ( BaseDeviceTypeFactory.CouldNotGetDeviceTypeFactoryException e )
      {
        // If loading fails the map stays empty, so a later init retries and meanwhile every lookup
        // yields "" and no block is moved.
        uabLogger.log( Level.SEVERE, e.getMessage(), e );
      }
    }

    Map<String, List<String>> getMap( final IInstancesFacade specs, final ListBlocksParser blocksParser  )
    {
      Map<String, List<String>> blockFolderMap = new HashMap<>();

      // Blocks are visited in DB, FB, FC, OB order, which is the order names keep within a folder.
      Stream.of( blocksParser.getDbBlocks().stream(),
                 blocksParser.getFbBlocks().stream(),
                 blocksParser.getFcBlocks().stream(),
                 blocksParser.getObBlocks().stream() )
            .flatMap( b -> b )
            .forEach( block ->
                      {
                        final String folder = getProgramBlockFolder( specs, block );

                        if ( !"".equals( folder ) && !folder.equalsIgnoreCase( block.path ) )
                        {
                          blockFolderMap.computeIfAbsent( folder, k -> new ArrayList<>() ).add( block.name );
                        }
                      } );

      return blockFolderMap;
    }

    /**
     * Get program block folder for a specific device type
     * @param block the block.
     */
    String getProgramBlockFolder( IInstancesFacade specs, ListBlocksParser.Block block )
    {
      // Lookups are tried in this order: exact instance name, function block pattern, PCO section
      // suffix, then specific DB patterns. The first rule that matches decides.
      IDeviceInstance instance = specs.findInstanceByName( block.name );

      if ( instance != null )
      {
        // A found instance whose type is not in the map returns "" immediately, without trying the
        // later rules.
        return this.dtRepresentationNameMap.getOrDefault( instance.getDeviceTypeName(), "" );
      }

      Matcher matcher = this.dtBlocksPattern.matcher( block.name );

      if ( matcher.matches() )
      {
        String representationName = Lists.newArrayList( matcher.group( 2 ), matcher.group( 4 ), matcher.group( 6 ) ).stream().filter(
          Objects::nonNull ).findFirst().orElse( null );

        // The captured name must be a known representation name (a map value), not just any
        // uppercase word.
        if ( representationName != null &&  this.dtRepresentationNameMap.containsValue( representationName ) )
        {
          return representationName;
        }
      }

      //A Block that does not correspond to an instance can be part of other PCO Section.
      //These blocks need to follow the same rule that the rest of the blocks of the section
      matcher = pcoSectionPattern.matcher( block.name );

      if ( matcher.matches() )
      {
        final String instanceName = matcher.group( 1 );
        final String pcoSection = matcher.group( 2 );
        instance = specs.findInstanceByName( instanceName );

        // The section must appear in TIA_LOGIC_PCO_SECTIONS, and the block then goes to its owning
        // instance's type folder.
        if ( instance != null && pcoSections.contains( pcoSection ) )
        {
          return this.dtRepresentationNameMap.getOrDefault( instance.getDeviceTypeName(), "" );
        }
      }

      //Specific DBs
      matcher = this.dbBlocksPattern.matcher( block.name );

      if ( matcher.matches() )
      {
        // Only the matching alternative's group is non-null; the first non-empty known name is
        // returned.
        for ( int i = 1; i <= matcher.groupCount(); i++ )
        {
          String representationName = matcher.group( i );

          if ( !StringUtils.isEmpty( representationName ) && this.dtRepresentationNameMap.containsValue( representationName ) )
          {
            return representationName;
          }
        }
      }

      //Return empty string to be ignored
      return "";
    }
  }
}
