/*
 * Lists every .xml in the layout folder in name order and keeps those whose root tag names the
 * file itself. For each kept layout, collect walks the tree depth-first into rows of type, field
 * name, id, and Impl class or null. One loop over those rows builds both generated classes, so the
 * abstract class's fields and the Impl's super arguments share one order. After all layouts, it
 * writes BindingViews, which each Impl constructor calls, and the two mappers; every write
 * replaces an existing file.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * The data-binding step of the Android build, for layouts without expressions: for every layout whose root is tagged
 * android:tag="layout/NAME_0" it writes NameBinding (public final fields for the views with ids, typed by their tags;
 * an <include> with an id is typed as the included layout's binding; inflate/bind) and NameBindingImpl (the
 * (DataBindingComponent, View) constructor that DataBinderMapperImpl calls), plus the two mappers the Android build
 * would also generate: androidx.databinding.DataBinderMapperImpl and com.chad.library.DataBinderMapperImpl.
 * Usage: java BindingGen.java <res dir> <out dir> <binding package> <R package> <app mapper class>
 */
public class BindingGen {
    /**
     * getAttributeNS matches this URI only because the factory below is namespace aware.
     */
    static final String A = "http://schemas.android.com/apk/res/android";
    /**
     * Simple tag names whose classes are in android.view rather than android.widget.
     */
    static final Set<String> VIEW_PKG = Set.of("View", "ViewStub", "SurfaceView", "TextureView");

    /**
     * With fewer than five arguments, reading args[4] throws before any directory is made.
     */
    public static void main(String[] args) throws Exception {
        File res = new File(args[0], "layout"), out = new File(args[1]);
        String pkg = args[2], rPkg = args[3], appMapper = args[4];
        File dir = new File(out, pkg.replace('.', '/'));
        dir.mkdirs();
        var dbf = DocumentBuilderFactory.newInstance();
        // Without this, no android: attribute is found, so every layout would fail the tag check
        // and no id would be seen.
        dbf.setNamespaceAware(true);
        // A missing layout folder makes listFiles return null, and the sort then throws
        // NullPointerException.
        File[] files = res.listFiles((d, n) -> n.endsWith(".xml"));
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().replace(".xml", "");
            Element root = dbf.newDocumentBuilder().parse(f).getDocumentElement();
            // item_app_list.xml needs android:tag="layout/item_app_list_0" on its root; any other
            // layout gets no classes.
            if (!("layout/" + name + "_0").equals(root.getAttributeNS(A, "tag"))) continue;
            List<String[]> fields = new ArrayList<>(); // {type, field, id, includeImpl-or-null}
            collect(root, fields, pkg);
            String cls = camel(name, true) + "Binding";
            StringBuilder b = new StringBuilder("package " + pkg + ";\n\nimport android.view.*;\nimport androidx.databinding.*;\n\n");
            b.append("public abstract class ").append(cls).append(" extends ViewDataBinding {\n");
            // Filled in one loop so that parameters, assignments and the Impl's super arguments
            // keep the same order.
            StringBuilder params = new StringBuilder(), assigns = new StringBuilder(), finds = new StringBuilder();
            for (String[] fd : fields) {
                b.append("  public final ").append(fd[0]).append(' ').append(fd[1]).append(";\n");
                params.append(", ").append(fd[0]).append(' ').append(fd[1]);
                assigns.append("    this.").append(fd[1]).append(" = ").append(fd[1]).append(";\n");
                String view = "BindingViews.find(root, " + rPkg + ".R.id." + fd[2] + ")";
                // An include becomes a new Impl of its own binding built over the found view, e.g.
                // new pkg.ViewHeaderBindingImpl(component, BindingViews.find(root, R.id.header));
                // other views are cast to their field type.
                finds.append(", ").append(fd[3] != null ? "new " + fd[3] + "(component, " + view + ")" : "(" + fd[0] + ") " + view);
            }
            String layout = rPkg + ".R.layout." + name;
            // The 0 tells ViewDataBinding there are no observed local fields, which fits the
            // Impl's onFieldChange; inflate and bind pass this layout's R.layout id to
            // DataBindingUtil.
            b.append("\n  protected ").append(cls).append("(Object component, View root").append(params).append(") {\n")
             .append("    super(component, root, 0);\n").append(assigns).append("  }\n\n")
             .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {\n")
             .append("    return DataBindingUtil.inflate(inflater, ").append(layout).append(", parent, attach);\n  }\n\n")
             .append("  public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n")
             .append("    return inflate(inflater, null, false);\n  }\n\n")
             .append("  public static ").append(cls).append(" bind(View view) {\n")
             .append("    return (").append(cls).append(") bind(DataBindingUtil.getDefaultComponent(), view, ").append(layout).append(");\n  }\n}\n");
            Files.writeString(new File(dir, cls + ".java").toPath(), b.toString());
            // The super arguments find every view first; only then is the root's layout tag
            // cleared and replaced by setRootTag's binding mark, which BindingViews checks when an
            // outer layout includes this one.
            String impl = "package " + pkg + ";\n\nimport android.view.*;\nimport androidx.databinding.*;\n\n"
                + "public class " + cls + "Impl extends " + cls + " {\n  private boolean dirty;\n\n"
                + "  public " + cls + "Impl(DataBindingComponent component, View root) {\n"
                + "    super(component, root" + finds + ");\n    root.setTag(null);\n    setRootTag(root);\n    invalidateAll();\n  }\n\n"
                + "  @Override public void invalidateAll() { synchronized (this) { dirty = true; } requestRebind(); }\n"
                + "  @Override public boolean hasPendingBindings() { synchronized (this) { return dirty; } }\n"
                + "  @Override public boolean setVariable(int variableId, Object value) { return false; }\n"
                + "  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }\n"
                + "  @Override protected void executeBindings() { synchronized (this) { dirty = false; } }\n}\n";
            Files.writeString(new File(dir, cls + "Impl.java").toPath(), impl);
        }
        // find checks a child's own id before the include test, so an include's root, which
        // carries the include's id, is still returned. A child counts as an included root while it
        // keeps its "layout/" tag, or, once its Impl has cleared that tag, while
        // DataBindingUtil.getBinding finds its binding; either way its subtree is skipped.
        Files.writeString(new File(dir, "BindingViews.java").toPath(), "package " + pkg + ";\n\nimport android.view.*;\n\n"
            + "/** Finds a view of this layout by id, not looking inside included layouts, which have their own bindings. */\n"
            + "final class BindingViews {\n  static View find(View root, int id) {\n    if (root.getId() == id) return root;\n"
            + "    if (!(root instanceof ViewGroup)) return null;\n    ViewGroup g = (ViewGroup) root;\n"
            + "    for (int i = 0; i < g.getChildCount(); i++) {\n      View c = g.getChildAt(i);\n      if (c.getId() == id) return c;\n"
            + "      boolean included = c.getTag() instanceof String && ((String) c.getTag()).startsWith(\"layout/\")\n"
            + "          || androidx.databinding.DataBindingUtil.getBinding(c) != null;\n"
            + "      View v = included ? null : find(c, id);\n      if (v != null) return v;\n    }\n    return null;\n  }\n}\n");
        // appMapper is pasted in as given, so it must name a DataBinderMapper with a public
        // no-argument constructor.
        mapper(out, "androidx.databinding", "public class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
            + "  public DataBinderMapperImpl() { addMapper(new " + appMapper + "()); }\n}\n");
        mapper(out, "com.chad.library", "/** The library's own layouts use no data binding: it knows none. */\n"
            + "public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {\n"
            + "  @Override public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent c, android.view.View v, int id) { return null; }\n"
            + "  @Override public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent c, android.view.View[] v, int id) { return null; }\n"
            + "  @Override public int getLayoutId(String tag) { return 0; }\n"
            + "  @Override public String convertBrIdToString(int id) { return null; }\n}\n");
    }

    static void mapper(File out, String pkg, String body) throws Exception {
        File d = new File(out, pkg.replace('.', '/'));
        d.mkdirs();
        Files.writeString(new File(d, "DataBinderMapperImpl.java").toPath(),
            "package " + pkg + ";\n\nimport androidx.databinding.MergedDataBinderMapper;\n\n" + body);
    }

    static void collect(Element e, List<String[]> fields, String pkg) {
        // Ids with other prefixes, such as @android:id/list, and elements without an id give no
        // field.
        String id = e.getAttributeNS(A, "id");
        String tag = e.getTagName();
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            id = id.substring(id.indexOf('/') + 1);
            if (tag.equals("include")) {
                // The layout attribute has no namespace: @layout/view_header gives view_header,
                // hence ViewHeaderBinding.
                String inc = e.getAttribute("layout");
                String cls = camel(inc.substring(inc.indexOf('/') + 1), true) + "Binding";
                fields.add(new String[] {pkg + "." + cls, camel(id, false), id, pkg + "." + cls + "Impl"});
            } else {
                // Dotted tags such as androidx.recyclerview.widget.RecyclerView stay as written;
                // TextView becomes android.widget.TextView.
                String type = tag.contains(".") ? tag : VIEW_PKG.contains(tag) ? "android.view." + tag
                    : tag.equals("WebView") ? "android.webkit.WebView" : "android.widget." + tag;
                fields.add(new String[] {type, camel(id, false), id, null});
            }
        }
        // An include's children belong to the included layout's own binding, and an include
        // without an id adds nothing.
        if (tag.equals("include")) return;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) collect((Element) n, fields, pkg);
    }

    /**
     * Empty parts are skipped and only each part's first letter changes: tv_name gives tvName, and
     * item_app_list with upper gives ItemAppList.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String p : s.split("_")) {
            if (p.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? p.substring(0, 1) : p.substring(0, 1).toUpperCase()).append(p.substring(1));
        }
        return b.toString();
    }
}
