package app.cache.proto;

/**
 * Adds only a tag to the fields inherited from BaseSportRecord.
 */
public class ExtraRecord extends app.device.config.sport.BaseSportRecord
{
	public String tag;	
}
