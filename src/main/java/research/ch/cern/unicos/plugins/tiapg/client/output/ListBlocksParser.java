/*
 * Turns the text output of a block-listing run into four maps keyed by block name: data blocks
 * (global and instance together), OBs, FBs and FCs. Each parse call first clears all four maps, so
 * the maps hold only the latest output. The getters return views over the map values rather than
 * copies, so a later parse changes what an earlier caller holds. getResult renders only the data
 * blocks as strings.
 */
package research.ch.cern.unicos.plugins.tiapg.client.output;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.cpc.plcclient.output.IPlcOutputParser;

/**
 * Parses the output of the TIA ListBlocks action and groups the blocks by type.
 */
@Service
public class ListBlocksParser implements IPlcOutputParser {

	private final Pattern blockPattern;
	private final Map<String, Block> dbBlocks;
	private final Map<String, Block> obBlocks;
	private final Map<String, Block> fbBlocks;
	private final Map<String, Block> fcBlocks;


	public ListBlocksParser() {
		super();
		// The whole line must fit. For example, "Block Name=Main Type=OB Number=1
		// IsSystemBlock=False Path=Program blocks" yields the groups Main, OB, 1, False and
		// "Program blocks". The name group is greedy and may contain spaces.
		blockPattern = Pattern.compile("\\bBlock Name\\b=(.+)\\s+\\bType\\b=(GlobalDB|InstanceDB|OB|FB|FC)\\s+\\bNumber\\b=([0-9]+)\\s+\\bIsSystemBlock=(True|False)\\s+\\bPath\\b=(.*)$");

		dbBlocks = new LinkedHashMap<>();
		obBlocks = new LinkedHashMap<>();
		fbBlocks = new LinkedHashMap<>();
		fcBlocks = new LinkedHashMap<>();
	}

	@Override
	public void parse(String output) {
		// Clearing comes before the null check, so null output leaves all four maps empty rather
		// than keeping the previous result.
		dbBlocks.clear();
		obBlocks.clear();
		fbBlocks.clear();
		fcBlocks.clear();

		if (output == null) {
			return;
		}

		String[] lines = output.split(System.lineSeparator());
		for (String line : lines) {
			Matcher matcher = blockPattern.matcher(line);

			if (matcher.matches()) {
				String type = matcher.group(2);
				boolean isSystemBlock = "True".equalsIgnoreCase(matcher.group(4));
				Block block = new Block(matcher.group(1), type, matcher.group(3), isSystemBlock, matcher.group(5));

				// The pattern admits only five types, so GlobalDB and InstanceDB both reach the
				// final else branch. A repeated name within one type replaces the earlier block,
				// but LinkedHashMap keeps the key in its first position.
				if ("OB".equalsIgnoreCase(type)) {
					obBlocks.put(block.name, block);

				} else if ("FB".equalsIgnoreCase(type)) {
					fbBlocks.put(block.name, block);

				} else if ("FC".equalsIgnoreCase(type)) {
					fcBlocks.put(block.name, block);

				} else {
					dbBlocks.put(block.name, block);
				}
			}
		}
	}

	@Override
	public String[] getResult() {
		// Only data blocks are returned. OBs, FBs and FCs are reachable only through their own
		// getters.
		return dbBlocks.values().stream()
				.map(b -> b.toString())
				.collect(Collectors.toList())
				.toArray(new String[dbBlocks.size()]);
	}

	public Collection<Block> getDbBlocks() {
		return dbBlocks.values();
	}

	public Collection<Block> getObBlocks() {
		return obBlocks.values();
	}

	public Collection<Block> getFbBlocks() {
		return fbBlocks.values();
	}

	public Collection<Block> getFcBlocks() {
		return fcBlocks.values();
	}


	public class Block {

		public final String name;
		public final String type;
		public final String number;
		public final boolean isSystemBlock;
		public final String path;

		public Block(String name, String type, String number, boolean isSystemBlock, String path) {
			this.name = name;
			this.type = type;
			this.number = number;
			this.isSystemBlock = isSystemBlock;
			this.path = path;
		}

		@Override
		public String toString() {
			return String.format("Block Name=%s Type=%s Number=%s IsSystemBlock=%s Path=%s", name, type, number, isSystemBlock, path);
		}
	}

}
