/*
 * Holds a fixed integer id with a label that can be replaced later.
 */
package unnamed;

final class IdLabelPair
{
    public final int id;
    public String label;
    
    public IdLabelPair(int id, String label)
    {
        this.id = id;
        this.label = label;
    }
}
