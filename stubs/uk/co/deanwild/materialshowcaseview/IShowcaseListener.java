/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.IShowcaseListener (MaterialShowcaseView library),
 * which no registry serves. Written from com.obrono.intelli.customviews.IntelliShowCaseSequense.
 */
package uk.co.deanwild.materialshowcaseview;

/** Told when a {@link MaterialShowcaseView} appears and when it goes away. */
public interface IShowcaseListener {

    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
