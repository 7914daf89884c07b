/*
 * Keeps the project's indexing rule in step with the table manager's metadata indexer, and stores
 * it with the project state. The constructor restores a rule from saved state through parseRule,
 * falling back to the identity rule, and hands it to the indexer. It then attaches one
 * GraphemeTableListener per table and adds or drops listeners as GUI tables come and go. save
 * writes the rule as a nested command tree that parseRule reads back, so both must agree on
 * command and property names.
 */
package eu.zenladex.grapheme.standalone.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IdentityIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.grapheme.standalone.internal.metadata.summary.view.SummaryMetadataView;
import eu.zenladex.grapher.GrapherBlock;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.IIndexingRule;
import eu.zenladex.gui.tables.metadata.IMetadataIndexer;
import eu.zenladex.utils.IElementListener;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.exceptions.CancelException;
import eu.zenladex.utils.model.PropertyListeners;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.tabdata.ColumnType;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * {@link GraphemeBlock} is the central component of Grapheme plug-in. It keeps a track of
 * {@link GraphemeIndexingRule} usage and ensures that if it is disturbed (by {@link eu.zenladex.utils.tabdata.ITableListener#tableUpdated(eu.zenladex.utils.tabdata.ITableListener.ITableUpdate) table updates})
 * the class reacts accordingly.
 */
public class GraphemeBlock extends IProjectBlock.Impl {
  private final ITableManager tableManager;

  /**
   * Never null: the constructor always assigns a rule (the identity rule when nothing was saved),
   * and the setter rejects null.
   */
  private IIndexingRule indexingRule;

  /**
   * Holds one listener per table data object; computeIfAbsent stops a table reported twice from
   * getting a second listener.
   */
  private final Map<ITable, GraphemeTableListener> tableListeners = Maps.newHashMap();

  /**
   * Command and property names shared by save and parseRule; renaming any of them leaves
   * previously saved states unreadable by parseRule.
   */
  private static final String RULE_COMMAND = "INDEXING_RULE";

  private static final String UNINDEXED_TABLES_PROPERTY = "unindexedTables";

  private static final String KEY_COMMAND = "KEY";

  private static final String KEY_TYPE_PROPERTY = "type";

  private static final String MAPPING_COMMAND = "MAPPING";

  private static final String MAPPING_TABLE_PROPERTY = "table";

  private static final String MAPPING_COLUMN_PROPERTY = "column";

  @Inject
  public GraphemeBlock(ITableManager tableManager, GrapherBlock grapher, @Optional ICommand savedState,
    ECommandService commandService, EHandlerService handlerService) {
    this.tableManager = tableManager;

    // A null saved state, or one without an INDEXING_RULE sub-command, gives an empty Optional and
    // so the identity rule; the map step only widens the type to IIndexingRule for the field.
    indexingRule = java.util.Optional.ofNullable(savedState).flatMap(state -> parseRule(state, tableManager)).map(rule -> IIndexingRule.class.cast(rule)).orElse(IdentityIndexingRule.INSTANCE);

    // Fire the indexer using the specified indexing rule
    tableManager.getIndexer().setIndexingRule(java.util.Optional.of(indexingRule));

    // Tables that already exist get listeners here; tables added later are handled by the element
    // listener below.
    tableManager.getTables().stream().map(IGuiTable::getTableData).forEach(table -> tableListeners.computeIfAbsent(table,
      t -> new GraphemeTableListener(t, tableManager.getIndexer())));
    chain.addElementToDispose(() -> {
      tableListeners.values().forEach(GraphemeTableListener::dispose);
      tableListeners.clear();
    });

    IElementListener<IGuiTable> listener = new IElementListener<IGuiTable>() {
      @Override
      public void elementAdded(IGuiTable elem) {
        ITable table = elem.getTableData();
        tableListeners.computeIfAbsent(table, t -> new GraphemeTableListener(t, tableManager.getIndexer()));
        // When a table is added the indexer is refreshed; when one is removed it is reset instead.
        tableManager.getIndexer().refresh();
      }

      @Override
      public void elementRemoved(IGuiTable elem) {
        ITable table = elem.getTableData();
        // The rule learns of the deletion before its listener is disposed and the index is reset,
        // so the reset runs against the updated rule.
        getIndexingRule().ifPresent(rule -> rule.tableDeleted(table));
        GraphemeTableListener tableListener = tableListeners.remove(table);
        if (tableListener != null) {
          tableListener.dispose();
        }
        tableManager.getIndexer().resetIndex();
      }
    };
    tableManager.addElementListener(listener);
    chain.addElementToDispose(() -> tableManager.removeElementListener(listener));

    // Open the summary view when highlighting gets enabled
    PropertyListeners.subscribeSome(e -> {
      // The new property value is read as a boolean, and turning highlighting off does nothing
      // here.
      boolean enabled = (boolean) e.getNewValue();
      if (enabled) {
        SummaryMetadataView.Factory factory = new SummaryMetadataView.Factory();
        ParameterizedCommand cmd = factory.create(commandService);
        handlerService.executeHandler(cmd);
      }
    }, chain, "value").subscribe(tableManager.getSynchronizationReference().getHighlightEnabledRef());

    // Leaves the indexer empty, stopped and with no rule once the block is disposed.
    chain.addElementToDispose(() -> {
      IMetadataIndexer indexer = tableManager.getIndexer();
      indexer.resetIndex();
      indexer.stop();
      indexer.setIndexingRule(java.util.Optional.empty());
    });
  }

  /**
   * A null rule throws NullPointerException. An equal rule is ignored, so applying the same rule
   * again neither updates the indexer nor marks the project dirty.
   */
  public void setIndexingRule(GraphemeIndexingRule indexingRule) {
    Preconditions.checkNotNull(indexingRule);
    if (!indexingRule.equals(this.indexingRule)) {
      this.indexingRule = indexingRule;
      tableManager.getIndexer().setIndexingRule(java.util.Optional.of(indexingRule));
      setDirty(true);
    }
  }

  public java.util.Optional<GraphemeIndexingRule> getIndexingRule() {
    // The stored rule is narrowed to GraphemeIndexingRule through LambdaUtils.castOptional; save
    // and table removal act only when this yields a value.
    return LambdaUtils.castOptional(java.util.Optional.of(indexingRule), GraphemeIndexingRule.class);
  }

  /**
   * Writes an INDEXING_RULE command holding the unindexed table names. Under it goes one KEY
   * command per key, with the key name as value plus its column type, each holding MAPPING
   * children that name a table and a column. Nothing is written when getIndexingRule is empty, and
   * the dirty flag is cleared only on a real save.
   */
  @Override
  public void save(boolean realSave, ICommand state, IProgressMonitor monitor) throws Exception, CancelException {
    getIndexingRule().ifPresent(ruleToSave -> {
      // 1 - the indexing rule command:
      ICmdCreator cmdCreator = ICmdCreator.singleton;
      ICommand ruleCommand = cmdCreator.newCommand(state, RULE_COMMAND, null);

      // 2 - tables that do not participate
      Set<ITable> unindexedTables = ruleToSave.getUnindexedTables();

      // Tables are stored by GUI full name; a table with no GUI table behind it is left out of the
      // saved set.
      Set<String> unindexedTableNames = unindexedTables.stream().map(table -> tableManager.getGuiTable(table))
        .flatMap(LambdaUtils.<IGuiTable>optionalToStream()).map(IGuiTable::getFullName).collect(Collectors.toSet());
      ruleCommand.addProperty(cmdCreator.newStringProperty(UNINDEXED_TABLES_PROPERTY, unindexedTableNames));

      // 3 - the keys and their respective mappings with tables
      // We consider only mappings with full tables, not 'unindexed' tables
      ImmutableList<IndexKey> keys = ruleToSave.getIndexKeys();
      // A mapping is saved only if its table is indexed, its column kind equals the key type and
      // its table still has a GUI table. For example, a key mapped to a column of another kind is
      // dropped, the same check parseRule applies on load.
      Multimap<IndexKey, IColumn<?>> mappings = ruleToSave.getKeyMappings();
      keys.forEach(key -> {
        // We create a command for a key
        ICommand keyCommand = cmdCreator.newCommand(ruleCommand, KEY_COMMAND, key.getName());
        keyCommand.addProperty(cmdCreator.newStringProperty(KEY_TYPE_PROPERTY,
          ColumnType.getType(key.getColumnType()).name()));

        // we add the column mappings
        mappings.get(key).stream().filter(col -> !unindexedTables.contains(col.getTable())).filter(col -> key.getColumnType().equals(col.getKind())).forEach(col -> {
          ITable table = col.getTable();
          tableManager.getGuiTable(table).ifPresent(guiTable -> {
            ICommand mappingCommand = cmdCreator.newCommand(keyCommand, MAPPING_COMMAND, null);
            mappingCommand.addProperty(cmdCreator.newStringProperty(MAPPING_TABLE_PROPERTY, guiTable.getFullName()));
            mappingCommand.addProperty(cmdCreator.newStringProperty(MAPPING_COLUMN_PROPERTY, col.getName()));
          });
        });
      });
    });

    if (realSave) {
      setDirty(false);
    }
  }

  /**
   * Rebuilds a GraphemeIndexingRule from the INDEXING_RULE sub-command, or returns empty if there
   * is none. Table names that no longer resolve are skipped, both in the unindexed set and in
   * mappings, and mappings into unindexed tables are ignored.
   */
  private static java.util.Optional<GraphemeIndexingRule> parseRule(ICommand savedState, ITableManager tableManager) {
    return java.util.Optional.ofNullable(savedState.getSubCmdByName(RULE_COMMAND)).map(ruleCommand -> {
      List<IndexKey> keys = Lists.newArrayList();
      Multimap<IndexKey, IColumn<?>> keyMappings = HashMultimap.create();
      Set<ITable> unindexedTables = Sets.newHashSet();

      // First we parse the unindexed tables
      String[] unindexedTableNames = ruleCommand.getPropertyValueByName(UNINDEXED_TABLES_PROPERTY, new String[0]);
      // getTableByName returns null for unknown names, hence the null filter before the table data
      // is read.
      Arrays.stream(unindexedTableNames).map(name -> tableManager.getTableByName(name)).filter(t -> t != null).map(IGuiTable::getTableData).forEach(table -> unindexedTables.add(table));

      // Then we parse keys one by one
      ruleCommand.getAllSubCmdByName(KEY_COMMAND).forEach(keyCommand -> {
        String keyName = keyCommand.getValue();
        String keyTypeString = keyCommand.getPropertyValueByName(KEY_TYPE_PROPERTY);
        Class<?> keyType = ColumnType.valueOf(keyTypeString).getKind();
        IndexKey key = new IndexKey(keyName, keyType);
        // Every key is kept even if none of its mappings resolve below; for example, a key whose
        // only mapped column was renamed comes back with no mapping.
        keys.add(key);

        // We run through mapping for this key
        keyCommand.getAllSubCmdByName(MAPPING_COMMAND).forEach(mappingCommand -> {
          String tableName = mappingCommand.getPropertyValueByName(MAPPING_TABLE_PROPERTY);
          IGuiTable guiTable = tableManager.getTableByName(tableName);

          if (guiTable != null) {
            ITable table = guiTable.getTableData();
            if (!unindexedTables.contains(table)) {
              String columnName = mappingCommand.getPropertyValueByName(MAPPING_COLUMN_PROPERTY);
              IColumn<?> col = table.getColumn(columnName);
              // Skip missing columns and columns whose type doesn't match the key
              if (col != null && keyType.equals(col.getKind())) {
                keyMappings.put(key, col);
              }
            }
          }
        });
      });

      return new GraphemeIndexingRule(keys, keyMappings, unindexedTables);
    });
  }
}
