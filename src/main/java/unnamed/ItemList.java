/*
 * Reply from ItemListParser; items starts empty and gets one PurseHistoryItem per parsed record.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ItemList extends BaseReply {

    public final List items = new ArrayList();

    final ItemListParser owner;

    public ItemList(ItemListParser owner) {
        this.owner = owner;
    }
}
