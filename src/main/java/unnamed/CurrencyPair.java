/*
 * Holds a currency code with its wmCode; the constructor takes the currency code first, and
 * toString shows only that code.
 */
package unnamed;

public final class CurrencyPair {
	public final String wmCode;
	public final String currencyCode;

	public CurrencyPair(String currencyCode, String wmCode) {
		this.wmCode = wmCode;
		this.currencyCode = currencyCode;
	}

	@Override
	public final String toString() {
		return this.currencyCode;
	}
}
