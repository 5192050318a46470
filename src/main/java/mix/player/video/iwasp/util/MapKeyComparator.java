/*
 * Orders maps by the string stored under one key, for sorting lists of records.
 */
package mix.player.video.iwasp.util;

import java.util.Comparator;
import java.util.HashMap;

public class MapKeyComparator implements Comparator<HashMap<String, String>>
{
    private final String key;
    private final String order;

    public MapKeyComparator(String theKey, String theOrder)
    {
        key = theKey;
        order = theOrder;
    }

    public int compare(HashMap<String, String> first, HashMap<String, String> second)
    {
        // TODO: Null checking, both for maps and values
        String firstValue = first.get(key);
        String secondValue = second.get(key);
        // Any order other than "asc" sorts descending, with case ignored; values compare
        // lexicographically, so "10" sorts before "9" in ascending order.
        if(order.toLowerCase().contentEquals("asc"))
        {
            return firstValue.compareTo(secondValue);
        } else
        {
            return secondValue.compareTo(firstValue);
        }
    }
}
