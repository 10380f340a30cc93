/*
 * Reply from SingleReplyParser; text holds the extracted element, or null when none was found.
 */
package unnamed;

public final class SingleReply extends BaseReply {

    public String text;

    final SingleReplyParser owner;

    public SingleReply(SingleReplyParser owner) {
        this.owner = owner;
    }
}
