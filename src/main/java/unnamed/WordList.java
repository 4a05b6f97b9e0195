/*
 * Holds a list of WordItem values; toString renders them as " WordList:[a,b,]", or as "
 * WordList:[null]" when the list is unset.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public class WordList {

    public List<WordItem> words;    //词汇列表

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(" WordList:[");
        List<WordItem> words = this.words;
        if(words!=null){
            Iterator<WordItem> iterator = words.iterator();
            while (iterator.hasNext()) {
                // Each item is followed by a comma, the last one included.
                sb.append(iterator.next() + ",");
            }
        }else{
            sb.append("null");
        }
        return sb.append("]").toString();
    }
}
