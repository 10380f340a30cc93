/*
 * Holds the result of ArrayReplyParser: the reply status plus the records split into string
 * arrays.
 */
package unnamed;

import java.util.List;

public final class ArrayReply extends BaseReply {

	public String raw;
	public List items;

	final ArrayReplyParser owner;

	public ArrayReply(ArrayReplyParser owner) {
		this.owner = owner;
	}
}
