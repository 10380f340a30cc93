/*
 * Reply from TableParser: items holds TableColumn entries and header holds the first value after
 * the column header.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TableReply extends BaseReply {

    public final List items = new ArrayList();
    public String header;

    final TableParser owner;

    public TableReply(TableParser owner) {
        this.header = null;
        this.owner = owner;
    }

}
