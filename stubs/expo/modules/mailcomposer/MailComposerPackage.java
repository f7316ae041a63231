// Stand-in for expo-mail-composer's MailComposerPackage: it adds nothing here.
package expo.modules.mailcomposer;

public class MailComposerPackage implements org.unimodules.core.interfaces.Package {
}
