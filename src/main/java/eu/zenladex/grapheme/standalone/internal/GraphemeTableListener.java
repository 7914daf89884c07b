package eu.zenladex.grapheme.standalone.internal;

import com.google.common.base.Preconditions;

import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IdentityIndexingRule;
import eu.zenladex.gui.tables.metadata.IIndexingRule;
import eu.zenladex.gui.tables.metadata.IMetadataIndexer;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableListener;

/**
 * There is one listener per table. It registers with the table when created and unregisters in
 * dispose.
 */
public class GraphemeTableListener implements ITableListener, IDisposable {
  private final ITable table;

  private final IMetadataIndexer indexer;

  public GraphemeTableListener(ITable table, IMetadataIndexer indexer) {
    this.table = Preconditions.checkNotNull(table);
    this.indexer = Preconditions.checkNotNull(indexer);
    table.registerListener(this);
  }

  @Override
  public void tableUpdated(ITableUpdate event) {
    IIndexingRule rule = indexer.getIndex().getIndexingRule();
    // Updates are ignored while any other kind of rule is active.
    if (rule instanceof GraphemeIndexingRule || rule instanceof IdentityIndexingRule) {
      consumeEvent(event, rule);
    }
  }

  private void consumeEvent(ITableUpdate event, IIndexingRule rule) {
    switch (event.getType()) {
      // Under a Grapheme rule the index is kept unless the changed column is a key column of an
      // indexable table. An event with no column, or a table the rule cannot index, also resets
      // the index. The identity rule always resets.
      case 0:
        // I have to know if the updating cell belongs to a key column.
        // If it is not the case, I don't take care.
        if (rule instanceof GraphemeIndexingRule) {
          GraphemeIndexingRule graphemeRule = (GraphemeIndexingRule) rule;
          if (graphemeRule.canIndex(table)) {
            IColumn<?> updatedColumn = event.getCol();
            if (updatedColumn != null) {
              if (isKeyColumn(graphemeRule, updatedColumn)) {
                indexer.resetIndex();
              }
            } else {
              indexer.resetIndex();
            }
          } else {
            indexer.resetIndex();
          }
        } else {
          // If the indexing rule is not grapheme, the change has impact on 'identity' rule
          indexer.resetIndex();
        }
        break;
      // Only refreshes, and only for a key column of an indexable table. The event must then carry
      // a non-null column.
      case 1:
        if (rule instanceof GraphemeIndexingRule) {
          GraphemeIndexingRule graphemeRule = (GraphemeIndexingRule) rule;
          // If the added column is a key column, I trigger refresh of indexer
          if (graphemeRule.canIndex(table) && isKeyColumn(graphemeRule, event.getCol())) {
            indexer.refresh();
          }
        }
        break;
      case 2:
        // I delete the column even if it is not currently present in index key -> table column mapping
        if (rule instanceof GraphemeIndexingRule) {
          GraphemeIndexingRule graphemeRule = (GraphemeIndexingRule) rule;
          // The column leaves the rule before the reset, so the rebuilt index never uses it.
          graphemeRule.columnDeleted(event.getCol());
          indexer.resetIndex();
        }
        break;
      case 3:
        // If the rule is the Grapheme rule, I restart indexer in any case
        if (rule instanceof GraphemeIndexingRule) {
          indexer.resetIndex();
        }
        break;
      default:
        break;
    }
  }

  /**
   * True only when the column is the one mapped to some key within its own table.
   */
  private static boolean isKeyColumn(GraphemeIndexingRule graphemeRule, IColumn<?> column) {
    return graphemeRule.getIndexKeys().stream().map(key -> graphemeRule.getTableColumn(column.getTable(), key)).flatMap(LambdaUtils.<IColumn<?>>optionalToStream()).anyMatch(col -> col.equals(column));
  }

  @Override
  public void dispose() {
    table.removeListener(this);
  }

}
