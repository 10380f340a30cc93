/*
 * Reduces the default locale's language to English or Russian: any code other than "eng" or "en"
 * becomes "rus" or "ru".
 */
package unnamed;

import java.util.Locale;

public final class LocaleHelper
{
	public final static String getIso3Language()
	{
		String iso3 = Locale.getDefault().getISO3Language();
		
		if("eng".compareTo(iso3) != 0)
		{
			iso3 = "rus";
		}
		return iso3;
	}
	
	public final static String getLanguage2()
	{
		String lang2 = Locale.getDefault().getLanguage();
		
		if("en".compareTo(lang2) != 0)
		{
			lang2 = "ru";
		}
		return lang2;
	}
}
