package unnamed;

public final class AmountFormat {
	/**
	 * Normalizes to at least two decimals, for example "007" becomes "07.00" and ".5" becomes
	 * "0.50". A single leading zero is kept and longer fractions are not cut.
	 */
	public static String formatAmount(String amount) {
		//Strip redundant leading zeros
		while(amount.length() > 1 && '0' == amount.charAt(0) && '0' == amount.charAt(1))
		amount = amount.substring(1);
		
		//Add zeros
		int alen = amount.length(), spos = amount.indexOf('.');
		if(0 == spos) { //Starting separator
			amount = "0" + amount;
			alen += 1;
			spos = 1; //Will be the second symbol
		}	
		if(-1 == spos) //No pennies
			amount += ".00";
		else if(alen - 1 == spos) //Ends with the separator
			amount += "00";
		else //Separator followed by pennies
		switch(alen - spos - 1) {
			case 1: //One penny
				amount += "0";
				break;
			default: //Two or more pennies
				break;}

		return amount;
	}
}
