/*
 * Enumerates the server endpoints the app calls, each constant carrying a relative path that
 * getFileName returns unchanged. Paths come in several shapes: bare names such as login, PHP
 * script names, multi-segment paths like english/listVersion, and one with fixed trailing
 * segments. Any code that joins them to a base address receives them exactly as written here.
 */
package module.common.http;

/**
 *
 * <br/>类描述: http 请求器(一键搞掂)
 */
public enum HttpRequester {


    LOGIN("login"),
    REGISTER_REQUESTER("register.php"),	FACEBOOK_REQUESTER("register_and_login_facebook.php"),
    LOGIN_REQUESTER("login.php"),
    FORGOT_REQUESTER("forgot_password.php"),
    GET_CHECKBOOK_RESULT("mobility/search/0/1"),
    GET_TEST("protocol/islmobile"),
    /**
     * This is the only path here written with both a leading and a trailing slash; whatever joins
     * it to a base sees those slashes as they stand.
     */
    CREATE_USER("/users/create/"),
    LOAD_USER("user/loadUser"),
    LOAD_VERSION("english/listVersion"),
    LIST_TERM("english/listTerm"),
    LIST_UNIT("listUnit"),
    ONE_WORD_TEST("english/listOneTestWord"),
    FAVORITE("englishWord/toggleFavorite"),
    ADD_FEEDBACK("feedback/submit"),
    SUBMIT_QUESTION("llxWordQuestion/submitOneQuestion"),
    GET_SPELL("englishWord/listOneWord"),
    SUBMIT_SPELL("englishWord/submitOne"),
    ONE_WORD_FOR_CARD("llxWordQuestion/listOneUnitQuestion"),
    SUBMIT_LLX_QUESTION("english/submitOneTestWord"),
    SUBMIT_MATCH("englishWord/submitMatch"),
    GET_DEFAULT_VTU("english/getDetaultVTU"),
    UPDATE_VERSION("english/updateVersion"),
    UPDATE_TERMS("english/updateTerm"),
    LOG_OUT("logoutApp"),
    UPDATE_UNIT("english/updateUnit"),
    SUBMIT_RECORD("english/submitRecord"),
    EDIT_PROFILE("user/editProfile"),
    MESSAGES("notification/listMyMessage"),
    ENTER_CLASS("qclass/addQclassUserByCode"),
    EDIT_IMAGE("user/uploadImage"),
    LIST_CLASS("qclass/listMyQclass"),
    REVIEW_LIST("wrongWords/list"),
    REMOVE_WORD("englishWord/correctWord"),
    WORD_DETAIL("englishWord/loadWord"),
    UNIT_PROCESS("achievement/unitProcess"),
    CHANGE_LANGUAGE("userSetting/updateLang"),
    HEARING_LIST("english/listOneUnitListening"),
    HEARING_SUBMIT("english/submitListening"),
    LOOKPIC_LIST("english/listOneImgWord"),
    LOOKPIC_SUBMIT("english/submitOneImgWord"),
    PRE_CARDPOS("englishWord/listOneCardWord"),

    ;
    /** 文件名 */
    private String fileName;
    /**
     * Each constant stores its path once at class load, and fileName is never reassigned
     * afterwards.
     */
    HttpRequester(String file) {
        fileName = file;
    }

    /**
     *文件名
     * @return 文件名
     */
    public String getFileName() {
        return fileName;
    }

}
