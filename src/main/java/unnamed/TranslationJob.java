package unnamed;

import java.util.List;

/** One translate call: its texts, the translations so far, and the answer that waits for them. */
public class TranslationJob {
    public String id;
    public CallResult result;
    public Translator translator;
    public List<String> texts;
    public List<String> translations;
    public Runnable timeout;
}
