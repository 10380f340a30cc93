/*
 * Package-private callback receiving one Contact per onItem call.
 */
package unnamed;

interface ItemCallback
{
    void onItem(Contact id);
}
