/*
 * Holds the clicked item position and pixel offset saved in a parent entry's tag.
 */
package unnamed;

final class ScrollPosition {

       final ResultForm owner;

	int position;

	int top;

        public ScrollPosition(ResultForm owner, int position, int top) {
            this.owner = owner;
            this.position = position;
            this.top = top;
        }
}
