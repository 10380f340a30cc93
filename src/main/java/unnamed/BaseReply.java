/*
 * Default Reply: a plain holder for status, message, detail and values, filled in by
 * BaseReplyParser.parseReply. status starts at -1 when no status is given. withStatus sets the
 * status and returns this, so a subclass's newReply can create and tag a reply in one expression.
 */
package unnamed;

public class BaseReply implements Reply {

	protected int status = -1;
	protected String message;
	protected String detail;
	protected String[] values = null;

	public BaseReply() {
	}

	public BaseReply(int status) {
		this.status = status;
	}

	@Override
	public final int getStatus() {
		return status;
	}

	@Override
	public final void setStatus(int status) {
		this.status = status;
	}

	@Override
	public final void setMessage(String message) {
		this.message = message;
	}

	@Override
	public final void setValues(String[] values) {
		this.values = values;
	}

	public final Reply withStatus(int status) {
		this.status = status;
		return this;
	}

	@Override
	public final String getMessage() {
		return message;
	}

	@Override
	public final void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public final String getDetail() {
		return detail;
	}

	@Override
	public final String[] getValues() {
		return values;
	}

}
