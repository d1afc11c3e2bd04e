/*
 * A named group that lists its item ids as boxed Integer values.
 */
package app.cache.proto;

import java.util.List;

public class WorkoutGroup
{
	public String groupName;
	public List<Integer> itemIds;
}
