import java.util.Locale;

import com.zallador.util.messages.ErrorMessage;
import com.zallador.util.messages.I18NString;

/**
 * A caller of the library: it maps its own message prefix EXMPL to its own bundle ExampleMessages,
 * then prints one of its messages in English and in German, with its explanation, its action and
 * the same message as an ErrorMessage.
 */
public class Example {

    public static void main(String[] args) {
        String name = args.length > 0 ? args[0] : "World";
        // The prefix must be mapped before any EXMPL_ ID is used. Passing this class loader makes
        // the bundle resolve through it, not only through the library's loader.
        I18NString.addResourceFileToDynamicMap("EXMPL", "ExampleMessages", Example.class.getClassLoader());

        I18NString greeting = I18NString.newInstance("EXMPL_HELLO", name);
        System.out.println(greeting.getMessage(Locale.ENGLISH));
        System.out.println(greeting.getMessage(Locale.GERMAN));
        System.out.println(greeting.getMessageExplanation(Locale.ENGLISH));
        System.out.println(greeting.getMessageAction(Locale.ENGLISH));
        System.out.println(new ErrorMessage("EXMPL_HELLO", name).getMessage(Locale.ENGLISH));
    }
}
