package com.brilebex.ricarica;

/**
 * Un operatore dell'elenco letto da GetLista: id, nome e link della sua pagina di ricarica.
 */
public class ModelloLista {
    private int id;
    private String operatore;
    private String link;

    public void SetId(int id) {
        this.id = id;
    }

    public void setOperatore(String operatore) {
        this.operatore = operatore;
    }

    public String getOperatore() {
        return operatore;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
