/*
 * Checks that a setting value names an existing path by asking a content server file manager about
 * it. Null or empty values fail with the "needValidPath" key and make no request. A
 * "FileExistence" reply of "true", in any case, passes; any other reply fails with the same key. A
 * failed request is logged and reported under "canNotValidatePath" instead.
 */
package com.sysavio.neptune.configuration.settings.validator;

import com.mirovio.cms.service.api.content.ContentServerClient;
import com.sysavio.neptune.configuration.settings.entity.SettingDefinition;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentServerFileSystemValidator extends AbstractSettingValidator
{
    private Logger logger = Logger.getLogger(ContentServerFileSystemValidator.class);

    private ContentServerClient contentServerClient;

    @Override
    public ValidationResult validate( SettingDefinition setting, String value )
    {
        if( value != null && !value.isEmpty() )
        {
            return this.validatePath( setting, value );
        }
        else
        {
            return this.getFailValidationResultWithLocalKey( setting, "needValidPath" );
        }
    }

    /**
     * Builds the client on the first call and keeps it in the field, so later validations reuse
     * that one instance.
     */
    private ContentServerClient getContentServerClient()
    {
        if( this.contentServerClient == null )
        {
            this.contentServerClient = new ContentServerClient();
        }
        return this.contentServerClient;
    }

    private ValidationResult validatePath( SettingDefinition setting, String path )
    {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put( "Path", path );
        try
        {
            Map<String, String> response = this.getContentServerClient().invokeFileManager( "010762", reqParams );
            // Calling equalsIgnoreCase on the constant means a missing "FileExistence" entry
            // yields false and fails the check rather than throwing.
            if( "true".equalsIgnoreCase( response.get( "FileExistence" ) ) )
            {
                return this.getSuccessValidationResult();
            }
            else
            {
                return this.getFailValidationResultWithLocalKey( setting, "needValidPath" );
            }
        }
        catch( Exception e )
        {
            this.logger.error( "Failed to request filemanager to validate the path: " + path, e );
            // A separate key lets the message show that the path could not be checked, rather than
            // that it does not exist.
            return this.getFailValidationResultWithLocalKey( setting, "canNotValidatePath" );
        }
    }
}
