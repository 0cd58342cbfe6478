package com.lordetix;

import org.junit.Test;

/** Job 2: log in. */
public class LoginTest extends AppTestBase {

	@Test
	public void studentWithTextbookLogsInToHome() throws Exception {
		login("stu1", "pass1234");
		next(Activity_home.class);
	}
}
