package module.spell;

import module.user.UserBean;

/**
 * A spelling, test or quiz word with its submit result (coins, right and wrong counts).
 */
public class spellBean extends UserBean {
	private static final long serialVersionUID = 1L;
	public String coins, rightCount, wrongCount;

}
