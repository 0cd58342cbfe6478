package module.test;

/**
 * The quiz question bean of the test screens; the same holder as module.pretest.TestBean.
 */
public class TestBean extends module.pretest.TestBean {
}
