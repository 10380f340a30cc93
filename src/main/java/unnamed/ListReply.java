/*
 * Reply from ListReplyParser; items is set by parse whenever the status is not 3.
 */
package unnamed;

import java.util.List;

public final class ListReply extends BaseReply {

	public List items = null;

	final ListReplyParser owner;

	public ListReply(ListReplyParser owner) {
		this.owner = owner;
	}
}
