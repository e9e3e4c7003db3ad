package ObnoRix.HTTPCommon;

import ObnoRix.Base.ArrayList;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 This class manages cookies related to the particular domain.
 */
public class TElCookieDomain extends TObject {
	/**
	 * Kept as given. Cookie matching in findSameCookie uses each cookie's own domain, not this
	 * field.
	 */
	protected String FDomain;

	/**
	 * This list owns its cookies: clear frees every one, while removeCookie and deleteCookie only
	 * drop the reference.
	 */
	protected ArrayList FCookies = new ArrayList();


	/**
	Returns particular cookie by its Index.
	 @param Index This parameter must be between 0 and CookieCount - 1.
	 */
	public final TElCookie getCookies(int Index) {
		TElCookie result = null;
		// The index is not range-checked here, unlike deleteCookie.
		result = (TElCookie)FCookies.getItem(Index);
		return result;
	}

	/**
	Returns the number of cookies of this domain.
	 */
	public final int getCookieCount() {
		int result = FCookies.getCount();
		return result;
	}

	@Override
	public void Destroy() {
		// Frees all cookies still held, so references to them must not be used afterwards.
		clear();
		FDomain = "";
		super.Destroy();
	}

	/**
	This method adds cookies to this domain.
	 */
	public final void addCookie(TElCookie ACookie) {
		// A cookie already present (by indexOf) is not added again, so clear cannot free it twice.
		if (FCookies.indexOf(ACookie) == -1) FCookies.add(ACookie);
	}

	/**
	Clears all cookies for this domain.
	 */
	public final void clear() {
	    TElCookie C = null;
		int i = 0;
		{
		    // An empty list gives stop = -1, so the loop body never runs.
		    int stop = FCookies.getCount() - 1;
		    i = 0;
			if (stop >= i) {
				--i;
				do {
					++i;
					C = (TElCookie)FCookies.getItem(i);
					{
					    Object[] temp0 = new Object[1];
					    temp0[0] = C;
					    ObnoRix.Base.SBUtils.freeAndNil(temp0);
					    C = (TElCookie)temp0[0];
					}
				} while(!(stop <= i));
			}
				
		}
		FCookies.clear();
	}

	/**
	Removes cookie from this domain.
	 */
	public final void removeCookie(TElCookie ACookie) {
		FCookies.remove(ACookie);
	}

	/**
	Deletes cookie from this domain.
	 */
	public final void deleteCookie(int index) {
		// An out-of-range index is ignored. The removed cookie is not freed, so the caller becomes
		// its owner.
		if ((index >= 0) && (getCookieCount() > index)) FCookies.removeAt(index);
	}

	/**
	Returns the cookie of this domain with the same name, domain, path and port
	as the specified object, or null if there is none.
	 */
	public final TElCookie findSameCookie(TElCookie Cookie) {
		String NameUpper = "";
		String DomainUpper = "";
		TElCookie result = null;
		int i = 0;
		result = null;
		// Name and domain compare case-insensitively; path and port must match exactly.
		NameUpper = ObnoRix.Base.SBStrUtils.upperCase(Cookie.getName());
		DomainUpper = ObnoRix.Base.SBStrUtils.upperCase(Cookie.getDomain());
		try {
			{
				int stop = getCookieCount() - 1;
				i = 0;
				if (stop >= i) {
					--i;
					do {
						++i;
						// The first match in list order wins.
						if (((system.fpc_unicodestr_compare_equal(
								ObnoRix.Base.SBStrUtils.upperCase(getCookies(i).getName()), NameUpper) == 0) &&
								(system.fpc_unicodestr_compare_equal(ObnoRix.Base.SBStrUtils.upperCase(getCookies(i).getDomain()), DomainUpper) == 0) &&
								(system.fpc_unicodestr_compare_equal(getCookies(i).getPath(), Cookie.getPath()) == 0) &&
								(system.fpc_unicodestr_compare_equal(getCookies(i).getPort(), Cookie.getPort()) == 0)
								)) {
							result = (TElCookie)FCookies.getItem(i);
							break;
						}
					} while(!(stop <= i));
				}
			}
		} finally{
			NameUpper = "";
			DomainUpper = "";
		}
		return result;
	}

	/**
	Domain this object associated with.
	 */
	public String getDomain() {
		String result = "";
		result = FDomain;
		return result;
	}

	public void setDomain(String __fpc_newval__) {
		FDomain = __fpc_newval__;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}


}
