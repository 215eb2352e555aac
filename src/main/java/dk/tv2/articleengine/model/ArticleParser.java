/*
 * Turns the downloaded content for one section item into an IArticle, choosing the reader by the
 * item's type. I2 links are read as an XML document from its first article element, DECMS links as
 * one JSON object, and BEEP articles copy the body and URL the item already holds; the remaining
 * types read nothing from the stream. Every path starts from the item's identifier, title and
 * update time and overwrites whatever its source supplies. Parse failures are printed and keep the
 * values gathered so far, and the collected values are always copied into a new Article, so the
 * result is never null.
 */
package dk.tv2.articleengine.model;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleParser extends DataParser
{

    public IArticle parse(ISectionItem sectionItem, InputStream content)
    {
        // These locals collect values across the switch and are copied into the Article at the
        // end; any that stay null are null in the result.
        String identifier, title, body, url, summary, img_rights, img_url, img_desc, author;
        String chromelessUrl = null;
        Date updated;
        boolean includesImages = false;

        identifier = sectionItem.getIdentifier();
        title = sectionItem.getTitle();
        url = null;
        body = null;
        summary = null;
        img_rights = null;
        img_url = null;
        img_desc = null;
        author = null;
        // The item's own update time takes precedence on the XML path, which reads the updated
        // element only when this is null; the DECMS path always overwrites it.
        if (sectionItem.getUpdated() != null)
        {
            updated = sectionItem.getUpdated();
        } else
        {
            updated = null;
        }

        ArrayList<ISectionItem> relatedArticles = null;
        ArrayList<String> videos = null;

        String decmsArticleId = null;

        switch (sectionItem.getType())
        {
            case SectionItem.SECTIONITEM_I2_LINK:
                Document doc = getDocument(content);
                // Input that is not well-formed XML gives a null document, and a document without
                // an article element is ignored; both leave only identifier, title and update time
                // set.
                if ((doc != null) && (doc.getElementsByTagName("article").getLength() > 0))
                {
                    // XML input;
                    NodeList childNodes = doc.getElementsByTagName("article").item(0).getChildNodes();

                    // Only the first article element's direct children are searched, and
                    // findNodeByName returns the first child with a matching name.
                    Node tmp = findNodeByName(childNodes, "url");
                    if (tmp != null)
                    {
                        url = tmp.getTextContent();
                    }
                    tmp = findNodeByName(childNodes, "body");
                    if (tmp != null)
                    {
                        body = tmp.getTextContent();
                    }
                    if (updated == null)
                    {
                        tmp = findNodeByName(childNodes, "updated");
                        // Parsed with the yyyy-MM-dd HH:mm:ss pattern; a missing element leaves it
                        // null. On a DOM or parse error the break leaves the switch, so author,
                        // image, related articles and videos are not read.
                        try
                        {
                            if (tmp != null)
                                updated = i2df.parse(tmp.getTextContent());
                        } catch (DOMException e)
                        {
                            e.printStackTrace();
                            break;
                        } catch (ParseException e)
                        {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Reached only when no date error broke out of the switch, so an XML article
                    // with an unparseable date keeps includesImages false.
                    includesImages = true;

                    tmp = findNodeByName(childNodes, "author");
                    if (tmp != null)
                    {
                        author = tmp.getTextContent();
                    }
                    tmp = findNodeByName(childNodes, "img");
                    if (tmp != null)
                    {
                        // The img element must carry a src attribute, while its title and rights
                        // children are optional.
                        img_url = tmp.getAttributes().getNamedItem("src").getNodeValue();
                        NodeList img_child = tmp.getChildNodes();
                        Node imgTmp = findNodeByName(img_child, "title");
                        if (imgTmp != null)
                        {
                            img_desc = imgTmp.getTextContent();
                        }
                        imgTmp = findNodeByName(img_child, "rights");
                        if (imgTmp != null)
                        {
                            img_rights = imgTmp.getTextContent();
                        }
                    }
                    tmp = findNodeByName(childNodes, "relatedarticles");
                    // The list is created as soon as the element has any child node, so an element
                    // holding only whitespace text gives an empty but non-null array.
                    if ((tmp != null) && (tmp.getChildNodes().getLength() > 0))
                    {
                        relatedArticles = new ArrayList<ISectionItem>();
                        NodeList relatedChildNodes = tmp.getChildNodes();
                        // Each child element must have an id attribute and a title child; text
                        // between the elements is skipped.
                        for (int i = 0; i < relatedChildNodes.getLength(); i++)
                        {
                            Node n = relatedChildNodes.item(i);
                            if (n.getNodeType() != Node.ELEMENT_NODE)
                                continue;
                            SectionItem item = new SectionItem();

                            item.setIdentifier(n.getAttributes().getNamedItem("id").getNodeValue());
                            item.setType(ISectionItem.SECTIONITEM_I2_LINK);
                            item.setTitle(findNodeByName(n.getChildNodes(), "title").getTextContent());
                            relatedArticles.add(item);
                        }
                    }

                    tmp = findNodeByName(childNodes, "videoGuids");
                    // Same rule as for related articles: any child node, even whitespace, creates
                    // the list.
                    if ((tmp != null) && (tmp.getChildNodes().getLength() > 0))
                    {
                        videos = new ArrayList<String>();
                        NodeList videoChildNodes = tmp.getChildNodes();
                        // Each child element's full text becomes one video id.
                        for (int i = 0; i < videoChildNodes.getLength(); i++)
                        {
                            Node n = videoChildNodes.item(i);
                            if (n.getNodeType() != Node.ELEMENT_NODE)
                                continue;
                            videos.add(n.getTextContent());
                        }
                    }

                }

                break;
            case SectionItem.SECTIONITEM_DECMS_LINK:
                // Input that is not a JSON object gives null and keeps the item's own values; the
                // keys id, title, uri, url, body and modified are required, and a missing one
                // stops reading at that point.
                JSONObject jsonObject = getJSONObject(content);
                if (jsonObject != null)
                {
                    try
                    {
                        decmsArticleId = jsonObject.getString("id");
                        title = jsonObject.getString("title");
                        // The uri value replaces the section item's identifier, so the article is
                        // identified as the JSON source names it.
                        identifier = jsonObject.getString("uri");
                        url = jsonObject.getString("url");
                        body = jsonObject.getString("body");
                        // modified is in seconds; multiplying by 1000L works in long arithmetic so
                        // the product cannot overflow int, e.g. 1000000000 becomes 1000000000000
                        // ms.
                        updated = new Date(jsonObject.getInt("modified") * 1000L);
                        if (!jsonObject.isNull("teaser"))
                        {
                            summary = jsonObject.getString("teaser");
                        }
                        if (!jsonObject.isNull("authors"))
                        {
                            JSONArray authors = jsonObject.getJSONArray("authors");
                            StringBuilder authorString = new StringBuilder();
                            // Names get a prefix before the first and commas between the rest,
                            // e.g. authors Ann and Bo give "af: Ann, Bo"; an empty array gives "".
                            for (int i = 0; i < authors.length(); i++)
                            {
                                if (i == 0)
                                    authorString.append("af: ");
                                else
                                    authorString.append(", ");
                                authorString.append(authors.getJSONObject(i).getString("name"));
                            }
                            author = authorString.toString();
                        }
                        if (!jsonObject.isNull("links"))
                        {
                            JSONArray links = jsonObject.getJSONArray("links");
                            // One links array carries images, related articles, videos and the
                            // chromeless URL, told apart by type; a later link of the same kind
                            // overwrites the image and chromeless values.
                            for (int i = 0; i < links.length(); i++)
                            {
                                JSONObject link = links.getJSONObject(i);

                                String linkType = null;
                                // content_type is optional but type is required; a link without
                                // type throws and ends all link reading.
                                if (!link.isNull("content_type"))
                                    linkType = link.getString("content_type");
                                String type = link.getString("type");
                                if (type.equals("x-imageserver/cropped-article_teaser"))
                                {
                                    if (link.isNull("url"))
                                        img_url = null;
                                    else
                                        img_url = link.getString("url");
                                    if (link.isNull("title"))
                                        img_desc = null;
                                    else
                                        img_desc = link.getString("title");
                                }

                                // A related item needs both the article content type and the
                                // related-content link type, and the link must have uri and title.
                                if (linkType != null && linkType.equals("x-tv2/article") && type.equals("x-tv2-linked/related-content"))
                                {
                                    if (relatedArticles == null)
                                        relatedArticles = new ArrayList<ISectionItem>();

                                    SectionItem item = new SectionItem();
                                    item.setIdentifier(link.getString("uri"));
                                    item.setType(SectionItem.SECTIONITEM_DECMS_LINK);
                                    item.setTitle(link.getString("title"));
                                    relatedArticles.add(item);
                                }

                                if (type.equals("x-video/original"))
                                {
                                    String[] splitUri = link.getString("uri").split("://");
                                    if (splitUri.length == 2 && splitUri[1].length() > 0)
                                    {
                                        if (videos == null)
                                        {
                                            videos = new ArrayList<String>();
                                        }
                                        videos.add(splitUri[1]);
                                    }
                                }
                                if (type.equals("x-tv2/chromeless"))
                                {
                                    chromelessUrl = link.getString("url");
                                }
                            }
                        }

                    } catch (JSONException e)
                    {
                        // Fields read before the failing key keep their values, so a partial
                        // article is still returned.
                        e.printStackTrace();
                    }
                }
                break;
            // No content is read for this type, so the article carries only the item's identifier,
            // title and update time.
            case SectionItem.SECTIONITEM_DIVAPUBLISH_NEWSSHOW:
                break;
            case SectionItem.SECTIONITEM_BEEP_ARTICLE:
                // BEEP items already hold their body and URL, so the stream is not read.
                body = sectionItem.getArticleBody();
                url = sectionItem.getArticleUrl();
                break;
        }

        Article article = new Article();
        article.setDeCmsArticleId(decmsArticleId);
        article.setArticleIdentifier(identifier);
        article.setArticleTitle(title);
        article.setArticleUpdated(updated);
        article.setArticleBody(body);
        article.setArticleSummary(summary);
        article.setArticleUrl(url);
        article.setChromelessUrl(chromelessUrl);
        article.setArticleAuthor(author);
        article.setArticleImageDescription(img_desc);
        article.setArticleImageRights(img_rights);
        article.setArticleImageUrl(img_url);
        article.setArticleIncludesImages(includesImages);
        // Array fields are set only when a list was created, so the getters return null rather
        // than an empty array when the source had none.
        if (relatedArticles != null)
            article.setRelatedArticles(relatedArticles.toArray(new ISectionItem[relatedArticles.size()]));
        if (videos != null)
            article.setVideoIds(videos.toArray(new String[videos.size()]));
        return article;
    }
}
