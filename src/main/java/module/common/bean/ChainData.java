package module.common.bean;

/**
 * One row of the word-chain practice tabs; each tab fills only its own fields.
 */
public class ChainData {
	public String meaning, partOfSpeech, example, exampleExplain, sentence;
	public String collocation, synonyms, antonyms;
	public String subWord, subWordPrefix, subWordSuffix;
	public String usageType, singular, plural, pasttense, pastPurticiple, presentPurticiple,
			comparAtiveDegree, superLativeDegree;
}
