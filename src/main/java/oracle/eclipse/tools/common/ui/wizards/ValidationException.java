package oracle.eclipse.tools.common.ui.wizards;

/**
 * Thrown by a wizard page validation to report the message to show and its
 * type (one of the IMessageProvider constants, e.g. IMessageProvider.ERROR).
 */
public class ValidationException extends Exception
	{
	private static final long serialVersionUID = 1L;
	
	private final int _messageType;
	
	public ValidationException(String message, int messageType)
		{
		super(message);
		_messageType = messageType;
		}
	
	public int getMessageType()
		{
		return _messageType;
		}
	}
