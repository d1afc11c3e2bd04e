package app.cache.proto;

/**
 * Adds only a tag to the fields inherited from BaseRecord.
 */
public class ExtraRecord extends app.cache.proto.BaseRecord
{
	public String tag;	
}
